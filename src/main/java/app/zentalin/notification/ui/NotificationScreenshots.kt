/*
 * Groups drawable resource IDs of battery and autostart settings screenshots into one read-only
 * list per device maker.
 */
package app.zentalin.notification.ui

import app.zentalin.R

// Shared resources for battery optimization screenshots
val XiaomiAutostartScreenshots =
    listOf(
        R.drawable.miui_autostart,
    )

/**
 * Holds three screenshots, starting with the app info screen.
 */
val GoogleBatteryScreenshots =
    listOf(
        R.drawable.google_app_info,
        R.drawable.google_battery,
        R.drawable.google_battery_details,
    )

val SamsungBatteryScreenshots =
    listOf(
        R.drawable.samsung_app_info,
        R.drawable.samsung_battery_details,
    )
