/*
 * Declares the closed set of actions a developer settings screen can raise. Each variant carries
 * only the payload its action needs, and data objects stand for actions with none. Because the
 * interface is sealed, a when over it can be exhaustive without an else branch.
 */
package app.zentalin.devtools.ui

import android.app.Activity
import android.view.View
import app.zentalin.common.popups.PopupResult
import app.zentalin.devtools.domain.AdConsentDebugGeo
import app.zentalin.devtools.domain.FakeAppConfig

/**
 * Data classes compare by value, so two SetUsageDays(3) events are equal.
 */
sealed interface DevSettingsUiEvent {
    data object ResetToggles : DevSettingsUiEvent
    data object ResetAll : DevSettingsUiEvent
    data class SetForcePro(val value: Boolean) : DevSettingsUiEvent
    data class ShowToastForDeeplinks(val value: Boolean) : DevSettingsUiEvent
    data class SetLogSql(val value: Boolean) : DevSettingsUiEvent
    data class Timeout(val view: View) : DevSettingsUiEvent
    data class ShowPopup(val popup: PopupResult, val activity: Activity) : DevSettingsUiEvent
    data object InvalidateAccessToken : DevSettingsUiEvent
    data class SetFakeAppConfig(val value: FakeAppConfig) : DevSettingsUiEvent
    data class SetShowRealExternalAds(val value: Boolean) : DevSettingsUiEvent
    data class SetAdConsentDebugGeography(val value: AdConsentDebugGeo) : DevSettingsUiEvent
    data object ResetAdConsentState : DevSettingsUiEvent
    data class SetCustomBackendUrl(val value: String) : DevSettingsUiEvent
    data class SetUsageDays(val value: Int) : DevSettingsUiEvent
    /**
     * The key is a plain String, so this type does not limit it to existing preference names.
     */
    data class ToggleSharedPreferencesBool(val key: String, val value: Boolean): DevSettingsUiEvent
    data class DeleteSharedPreferencesKey(val key: String): DevSettingsUiEvent
}
