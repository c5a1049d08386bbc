/*
 * Turns developer settings on or off from the build's STAGE flag.
 */
package app.zentalin.devtools

import app.zentalin.BuildConfig

fun developerSettingsEnabled(): Boolean {
    return BuildConfig.STAGE
}
