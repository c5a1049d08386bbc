/*
 * Keeps developer-tool switches in a private SharedPreferences file and exposes them as typed
 * properties. Setters write one key each with apply(), and getters go through getBoolean or
 * getString, which return the default unless developerSettingsEnabled() is true. Enum settings are
 * saved by constant name and read back with valueOf.
 */
package app.zentalin.devtools

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.zentalin.cloud.defaultBackendUrl
import app.zentalin.common.extensions.getBooleanFlowFor
import app.zentalin.common.extensions.getStringFlowFor
import app.zentalin.common.extensions.valuesFlow
import app.zentalin.common.utils.SingletonHolder
import app.zentalin.devtools.domain.AdConsentDebugGeo
import app.zentalin.devtools.domain.FakeAppConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class DevSettingsPreferences(private val context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("app.zentalin.devsettings", Context.MODE_PRIVATE)

    /**
     * Built directly on prefs, so it does not go through the developer-settings check in
     * getBoolean or getString.
     */
    val valuesFlow = prefs.valuesFlow()

    var forceProFeatures: Boolean
        get() = getBoolean("forceProFeatures", false)
        set(value) {
            prefs.edit().putBoolean("forceProFeatures", value).apply()
        }
    val forceProFeaturesFlow
        get() = prefs.getBooleanFlowFor("forceProFeatures", false)

    var showToastForDeeplinks: Boolean
        get() = getBoolean("showToastForDeeplinks", false)
        set(value) {
            prefs.edit().putBoolean("showToastForDeeplinks", value).apply()
        }

    var logSql: Boolean
        get() = getBoolean("logSql", false)
        set(value) {
            prefs.edit().putBoolean("logSql", value).apply()
        }

    /**
     * Removes each key that exists at call time, so every getter falls back to its default
     * afterwards.
     */
    fun reset() {
        prefs.edit {
            prefs.all.entries.forEach {
                remove(it.key)
            }
            apply()
        }
    }

    /**
     * When developer settings are off, this returns defaultBackendUrl() even if a custom URL was
     * saved.
     */
    var customBackendUrl: String
        get() = getString("customBackendUrl", defaultBackendUrl())
        set(value) {
            prefs.edit().putString("customBackendUrl", value).apply()
        }

    /**
     * Setting a value stores value.name. On reading, valueOf throws IllegalArgumentException if
     * the stored text matches no constant.
     */
    var fakeAppConfig: FakeAppConfig
        get() = FakeAppConfig.valueOf(getString("fakeAppConfig", "Disabled"))
        set(value) {
            prefs.edit().putString("fakeAppConfig", value.name).apply()
        }
    /**
     * Each emitted string is passed through valueOf, so a name that matches no constant throws
     * inside map.
     */
    val fakeAppConfigFlow: Flow<FakeAppConfig>
        get() = prefs.getStringFlowFor("fakeAppConfig", "Disabled")
            .map { FakeAppConfig.valueOf(it) }

    var showRealExternalAds: Boolean
        get() = getBoolean("showRealExternalAds", false)
        set(value) {
            prefs.edit().putBoolean("showRealExternalAds", value).apply()
        }

    var adConsentGeography: AdConsentDebugGeo
        get() = AdConsentDebugGeo.valueOf(getString("adConsentGeography", "NoOverwrite"))
        set(value) {
            prefs.edit().putString("adConsentGeography", value.name).apply()
        }

    // Stored values only apply while developer settings are enabled; otherwise the default is used.
    private fun getBoolean(key: String, defValue: Boolean): Boolean {
        return if (developerSettingsEnabled()) prefs.getBoolean(key, defValue) else defValue
    }

    private fun getString(key: String, defValue: String): String {
        // prefs.getString returns a nullable value, so the ?: keeps the result non-null.
        return if (developerSettingsEnabled()) prefs.getString(key, defValue) ?: defValue else defValue
    }

    /**
     * Built from the constructor reference. DevSettingsModuleImpl gets the instance through
     * get(Context).
     */
    companion object : SingletonHolder<DevSettingsPreferences, Context>(::DevSettingsPreferences)
}
