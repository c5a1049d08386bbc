/*
 * Backs a developer settings screen by merging the current user, the access-token expiry, a
 * pending snackbar message and two preference stores into one DevSettingsUiState stream, and by
 * applying UI events as preference writes or calls to the token, popup, ad and API services.
 * Changes that only take effect after a restart also set a snackbar message saying so. Factory
 * builds the ViewModel from the services held by AppModule.
 */
package app.zentalin.devtools.ui

import android.text.format.DateFormat
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.common.ads.domain.AdService
import app.zentalin.common.data.rest.TokenManager
import app.zentalin.common.popups.PopupService
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.devtools.DevSettingsPreferences
import app.zentalin.devtools.data.api.DevSettingsApi
import app.zentalin.main.di.AppModule
import app.zentalin.user.domain.UserRepository
import com.google.android.material.snackbar.Snackbar
import com.google.android.ump.ConsentInformation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DevSettingsViewModel(private val devPrefs: DevSettingsPreferences,
                           private val prefs: Preferences,
                           private val tokenManager: TokenManager,
                           private val userRepository: UserRepository,
                           private val popupService: PopupService,
                           private val devSettingsApi: DevSettingsApi,
                           private val adService: AdService) : ViewModel()
{
	/**
	 * Holds the snackbar text, where null means no message. Only sendAppNeedsRestart sets it, and
	 * because a StateFlow ignores an equal value, setting the same text again does not emit.
	 */
	private val snackbarMessage = MutableStateFlow<String?>(value = null)

	/**
	 * Emits a UserPrefs pairing the user with the token expiry each time either source emits, but
	 * only after both have emitted once.
	 */
	private val userFlow: Flow<UserPrefs> = combine(flow = userRepository.observeUser(),
	                                                flow2 = tokenManager.observeAccessTokenExpiresDate(),
	                                                transform = ::UserPrefs)

	/**
	 * Emits only after all four sources have emitted once. Most fields are read straight from the
	 * devPrefs and prefs properties, so the two preference flows mainly act as triggers for a
	 * rebuild. While no collector is active, WhileSubscribed stops the upstream flows and the
	 * state keeps the default DevSettingsUiState.
	 */
	val uiState = combine(userFlow, snackbarMessage, prefs.valuesFlow, devPrefs.valuesFlow) { userPrefs, snackBar, sharedPrefs, devSharedPrefs ->
		                      DevSettingsUiState(
												  backendUrl = devPrefs.customBackendUrl,
												  user = userPrefs.user,
												  accessTokenExpiresDate = formatExpiresDate(userPrefs.accessTokenExpiresDate),
												  forceProFeatures = devPrefs.forceProFeatures,
												  showToastForDeeplinks = devPrefs.showToastForDeeplinks,
												  logSql = devPrefs.logSql,
												  fakeAppConfig = devPrefs.fakeAppConfig,
												  showRealExternalAds = devPrefs.showRealExternalAds,
												  adConsentDebugGeo = devPrefs.adConsentGeography,
												  adConsentStatus    = when(adService.getConsentStatus())
												                       {
													                       // The consent status is a plain call rather than a
													                       // flow, so a new status is shown only when one of
													                       // the combined flows emits again.
													                       ConsentInformation.ConsentStatus.REQUIRED -> "Required"
													                       ConsentInformation.ConsentStatus.OBTAINED -> "Obtained"
																						 ConsentInformation.ConsentStatus.NOT_REQUIRED -> "Not required"
																						 else -> "Unknown"
				                                                   },
												  usageDays = prefs.usage,
												  snackbarMessage = snackBar,
												  allPrefValues = sharedPrefs.all,
												  allDevPrefValues = devSharedPrefs.all
			                                      )
	                      }
	                      .stateIn(scope = viewModelScope,
	                               started = SharingStarted.WhileSubscribed(),
	                               initialValue = DevSettingsUiState())

	/**
	 * Returns null when the expiry is 0, which is treated as no known expiry; otherwise formats
	 * the millisecond value as a 24-hour time followed by day.month.year.
	 */
	private fun formatExpiresDate(expiresDate: Long): String? {
		return if(expiresDate == 0L) {
			null
		} else {
			// A formatting exception yields null instead of failing the whole state.
			try {
				return DateFormat.format("HH:mm dd.MM.yyyy", expiresDate).toString()
			}catch(e: Exception) {
				null
			}
		}
	}


	fun handleUiEvent(event: DevSettingsUiEvent) {
		when(event) {
			is DevSettingsUiEvent.SetFakeAppConfig                  -> {
				// Any change to the fake config also turns off real external ads, without asking
				// for a restart.
				devPrefs.fakeAppConfig = event.value
				devPrefs.showRealExternalAds = false
			}
			is DevSettingsUiEvent.SetForcePro                       -> devPrefs.forceProFeatures = event.value
			is DevSettingsUiEvent.ShowToastForDeeplinks             -> devPrefs.showToastForDeeplinks = event.value
			is DevSettingsUiEvent.SetLogSql                         -> {
				devPrefs.logSql = event.value
				// Each branch that calls sendAppNeedsRestart only posts the message and does not
				// restart anything.
				sendAppNeedsRestart()
			}
			is DevSettingsUiEvent.SetCustomBackendUrl               -> {
				devPrefs.customBackendUrl = event.value
				sendAppNeedsRestart()
			}
			is DevSettingsUiEvent.SetShowRealExternalAds            -> {
				devPrefs.showRealExternalAds = event.value
				sendAppNeedsRestart()
			}
			is DevSettingsUiEvent.SetUsageDays                      -> prefs.usage = event.value
			is DevSettingsUiEvent.ResetToggles                      -> resetToggles()
			is DevSettingsUiEvent.ResetAll                          -> {
				// Clears the developer preferences only; the regular prefs, including usage days,
				// are left as they are.
				devPrefs.reset()
				sendAppNeedsRestart()
			}
			is DevSettingsUiEvent.ShowPopup                         -> {
				// event.activity must be an AppCompatActivity, or this cast throws.
				popupService.showPopup(popupResult = event.popup, activity = event.activity as AppCompatActivity)
			}
			is DevSettingsUiEvent.InvalidateAccessToken             -> tokenManager.invalidateAccessToken()
			is DevSettingsUiEvent.SetAdConsentDebugGeography        -> devPrefs.adConsentGeography = event.value
			is DevSettingsUiEvent.ResetAdConsentState               -> adService.resetConsent()
			is DevSettingsUiEvent.Timeout                           -> {
				// Runs in viewModelScope, so the call is cancelled when the ViewModel is cleared.
				// Any failure is shown on the event's view as an indefinite snackbar with the
				// exception class and message, then logged.
				viewModelScope.launch {
					try {
						devSettingsApi.timeout()
					}catch(e: Exception) {
						Snackbar.make(event.view, "${e::class.simpleName}: ${e.message ?: ""}", Snackbar.LENGTH_INDEFINITE).show()
						Log.e(e)
					}
				}
			}
			is DevSettingsUiEvent.ToggleSharedPreferencesBool       -> prefs.prefs.edit().putBoolean(event.key, event.value).apply()
			is DevSettingsUiEvent.DeleteSharedPreferencesKey        -> {
				viewModelScope.launch {
					val pref = prefs.prefs
					// commit = true writes the removal synchronously before the edit block
					// returns.
					pref.edit(commit = true) { remove(event.key) }
				}
			}
		}
	}

	private fun sendAppNeedsRestart() {
		snackbarMessage.value = "Restart app to apply changes"
	}

	/**
	 * Clears only these three flags and posts no restart message, unlike ResetAll, which clears
	 * every developer preference.
	 */
	private fun resetToggles() {
		devPrefs.forceProFeatures = false
		devPrefs.showToastForDeeplinks = false
		devPrefs.logSql = false
	}

	/**
	 * Each create call builds a new ViewModel from the modules that appModule exposes.
	 */
	class Factory(private val appModule: AppModule) {
		fun create() = DevSettingsViewModel(devPrefs         = appModule.devSettingsModule.devSettingsPreferences,
		                                    prefs            = appModule.preferences,
		                                    tokenManager     = appModule.userModule.tokenManager,
		                                    userRepository   = appModule.userModule.userRepository,
		                                    popupService     = appModule.popupService,
		                                    devSettingsApi   = appModule.devSettingsModule.devSettingsApi,
		                                    adService        = appModule.adService)
	}
}
