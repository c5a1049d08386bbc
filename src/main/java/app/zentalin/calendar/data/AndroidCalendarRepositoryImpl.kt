package app.zentalin.calendar.data

import android.Manifest

/**
 * Calendar read and write access each need their own runtime permission.
 */
val AndroidCalendarPermissions = arrayOf(
    Manifest.permission.READ_CALENDAR,
    Manifest.permission.WRITE_CALENDAR,
)
