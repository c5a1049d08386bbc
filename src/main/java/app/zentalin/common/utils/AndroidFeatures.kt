/*
 * Reports whether the running Android release supports per-app language settings (API 33) and the
 * platform AppSearch service (API 31).
 */
package app.zentalin.common.utils

import android.os.Build

object AndroidFeatures {
    fun perAppLanguages(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    fun platformAppSearch(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S // API 31
}
