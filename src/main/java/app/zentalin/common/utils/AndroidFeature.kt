package app.zentalin.common.utils

import android.os.Build

/**
 * A feature that is only available on some Android versions.
 */
enum class AndroidFeature(val minSdk: Int) {
    /**
     * Per-app language settings need API level 33 (Tiramisu) or later.
     */
    PER_APP_LANGUAGES(Build.VERSION_CODES.TIRAMISU)
}
