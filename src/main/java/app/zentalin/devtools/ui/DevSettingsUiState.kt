package app.zentalin.devtools.ui

import app.zentalin.cloud.defaultBackendUrl
import app.zentalin.devtools.domain.AdConsentDebugGeo
import app.zentalin.devtools.domain.FakeAppConfig
import app.zentalin.user.domain.models.User

/**
 * Defaults are evaluated per instance, so defaultBackendUrl() runs whenever backendUrl isn't
 * passed. A value read from the preference maps is Any? and needs a cast.
 */
data class DevSettingsUiState(
    val backendUrl: String = defaultBackendUrl(),
    val user: User? = null,
    val accessTokenExpiresDate: String? = null,
    val forceProFeatures: Boolean = false,
    val showToastForDeeplinks: Boolean = false,
    val logSql: Boolean = false,
    val fakeAppConfig: FakeAppConfig = FakeAppConfig.Disabled,
    val showRealExternalAds: Boolean = false,
    val adConsentDebugGeo: AdConsentDebugGeo = AdConsentDebugGeo.NoOverwrite,
    val adConsentStatus: String = "Unknown",
    val usageDays: Int = 1,
    val snackbarMessage: String? = null,
    val allPrefValues: Map<String, Any?> = mapOf(),
    val allDevPrefValues: Map<String, Any?> = mapOf()
)
