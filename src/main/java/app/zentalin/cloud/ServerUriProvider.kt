/*
 * Picks the backend base URL on each get() call: the custom URL from developer preferences when
 * developer settings are enabled, otherwise the production URL constant.
 */
package app.zentalin.cloud

import app.zentalin.common.utils.Constants
import app.zentalin.devtools.DevSettingsPreferences
import app.zentalin.devtools.developerSettingsEnabled

class ServerUriProvider(
    private val devSettingsPreferences: DevSettingsPreferences
) {
    fun get(): String = when {
        developerSettingsEnabled() -> {
            devSettingsPreferences.customBackendUrl
        }
        else -> Constants.PROD_URL
    }
}
