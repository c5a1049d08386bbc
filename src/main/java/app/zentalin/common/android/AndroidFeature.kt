/*
 * Lists platform features, each tagged with the minimum SDK level it needs.
 */
package app.zentalin.common.android

import android.os.Build

enum class AndroidFeature(val minSdk: Int) {
    PER_APP_LANGUAGES(Build.VERSION_CODES.TIRAMISU)
}
