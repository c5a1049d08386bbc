/*
 * Dependency contract exposing the dev-settings preferences store and its Retrofit API together.
 */
package app.zentalin.devtools.di

import app.zentalin.devtools.DevSettingsPreferences
import app.zentalin.devtools.data.api.DevSettingsApi

interface DevSettingsModule {

    val devSettingsPreferences: DevSettingsPreferences
    val devSettingsApi: DevSettingsApi
}
