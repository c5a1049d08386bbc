package app.zentalin.util

import android.content.Context

import java.util.Date

val Context.calUtil: CalUtil
    get() = CalUtil.get(this)

val Date.timeIntervalSince1970: TimeInterval
    get() {
        // Dividing by 1000.0 keeps sub-second precision, e.g. 1500 ms gives 1.5 seconds.
        return TimeInterval(this.time / 1000.0)
    }
