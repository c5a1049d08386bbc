package app.zentalin.common.utils

import android.content.Context

import androidx.compose.runtime.compositionLocalOf

import java.util.Date

/**
 * Reading this with no provider above it throws.
 */
val LocalCalUtil = compositionLocalOf<CalUtil> {
    error("CompositionLocal LocalCalUtil not present")
}

fun Context.calUtil(): CalUtil? =
    CalUtil.get(this)

/**
 * Converts milliseconds to seconds, so 1500 ms gives 1.5.
 */
fun Date.timeIntervalSince1970(): TimeInterval {
    return TimeInterval(this.time / 1000.0)
}
