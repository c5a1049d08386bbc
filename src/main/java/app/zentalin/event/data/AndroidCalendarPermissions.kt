package app.zentalin.event.data

import android.Manifest

/**
 * Calendar read and write access each need their own runtime permission.
 */
val androidCalendarPermissions = arrayOf(
    Manifest.permission.READ_CALENDAR,
    Manifest.permission.WRITE_CALENDAR,
)
