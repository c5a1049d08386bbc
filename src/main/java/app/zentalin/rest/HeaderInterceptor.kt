/*
 * Builds the User-Agent string once, embedding the device's Android SDK level.
 */
package app.zentalin.rest

import android.os.Build

val USER_AGENT =
    "Zentalin/2025.15 (app.zentalin; build:25150; Android ${Build.VERSION.SDK_INT}) " +
            " okhttp/4.12.0"
