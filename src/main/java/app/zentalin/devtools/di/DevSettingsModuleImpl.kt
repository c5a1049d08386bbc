/*
 * Supplies the dev-tools preferences and API from the app module, and creates each one on first
 * access through lazy.
 */
package app.zentalin.devtools.di

import app.zentalin.devtools.DevSettingsPreferences
import app.zentalin.devtools.data.api.DevSettingsApi
import app.zentalin.main.di.AppModule

class DevSettingsModuleImpl(private val appModule: AppModule) : DevSettingsModule {

    override val devSettingsPreferences: DevSettingsPreferences by lazy {
        DevSettingsPreferences.get(appModule.context)
    }
    /**
     * The Retrofit implementation is created from appModule.retrofit on first use.
     */
    override val devSettingsApi: DevSettingsApi by lazy {
        appModule.retrofit.create(DevSettingsApi::class.java)
    }
}
