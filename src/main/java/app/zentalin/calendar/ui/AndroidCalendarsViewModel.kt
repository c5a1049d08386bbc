/*
 * Builds the state of a screen for choosing device calendars by combining four flows: Pro status,
 * permission state, the repository's cached calendars and the stored active calendar ids. When
 * permission is granted, calendars are split into a phone group, Google accounts grouped by
 * account name, and every other account grouped the same way. handleUiEvent feeds permission
 * results into permissionState, toggles a calendar id in preferences, or shows the paywall when
 * Pro is off. Calendars are requested from the repository only while permission is granted.
 */
package app.zentalin.calendar.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.calendar.data.toDomain
import app.zentalin.common.utils.PermissionState
import app.zentalin.common.utils.Preferences
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.main.di.AppModule
import app.zentalin.purchase.paywall.ui.showPaywall
import app.zentalin.purchase.verification.domain.ProFeaturesActiveUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class AndroidCalendarsViewModel(
    initialPermissionState: PermissionState,
    private val includeReadOnly: Boolean,
    private val proFeaturesActive: ProFeaturesActiveUseCase,
    private val androidEventRepository: AndroidEventRepository,
    private val prefs: Preferences
) : ViewModel() {

    /**
     * Only handleUiEvent writes this; a new permission result re-runs the combine below.
     */
    private val permissionState = MutableStateFlow(initialPermissionState)
    /**
     * Seeded with get() so hasPro.value has a value before observe() emits.
     */
    private val hasPro = proFeaturesActive.observe()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), proFeaturesActive.get())

    /**
     * combine emits only after all four flows have emitted once; until then collectors see
     * NoPermission(true).
     */
    val uiState: StateFlow<AndroidCalendarsUiState> = combine(
        hasPro,
        permissionState,
        androidEventRepository.allCalendarsCached,
        prefs.observeCalendarActiveIds()
    ) { hasPro, permission, allCalendars, activeCalendarIds ->
        when (permission) {
            is PermissionState.Denied -> AndroidCalendarsUiState.NoPermission(permission.mayRequest)
            is PermissionState.Granted -> {
                // With includeReadOnly false, read-only calendars are dropped before any grouping.
                val calendars = allCalendars.filter { calendar ->
                    includeReadOnly || !calendar.readOnly
                }
                val myPhoneCalendars = calendars.filter { it.accountType == "LOCAL" }
                val googleCalendars = calendars.filter { it.accountType == "com.google" }
                // Any calendar whose account name matches a Google calendar's joins the Google
                // group. For example, a calendar of account type X with account name A goes there
                // if some "com.google" calendar also has name A.
                val googleAccounts = googleCalendars.map { it.accountName }
                // Calendars of other account types that belong to one of the Google accounts
                val googleAccountsCalendars = calendars.filter {
                    it.accountType != "com.google" &&
                            googleAccounts.contains(it.accountName)
                }
                val googleCalendarsCollected = googleCalendars + googleAccountsCalendars
                // Takes what is left, so each calendar lands in exactly one group; membership is
                // checked by equality.
                val otherCalendars = calendars.filter {
                    it !in myPhoneCalendars && it !in googleCalendarsCollected
                }

                AndroidCalendarsUiState.Calendars(
                    hasPro = hasPro,
                    myPhoneCalendars = myPhoneCalendars.map { it.toDomain() },
                    googleCalendars = googleCalendarsCollected.groupBy { it.accountName }.mapValues {
                        it.value.map { it.toDomain() }
                    },
                    calendars = otherCalendars.groupBy { it.accountName }.mapValues {
                        it.value.map { it.toDomain() }
                    },
                    selectedCalendars = activeCalendarIds
                )
            }
        }
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(),
        AndroidCalendarsUiState.NoPermission(true)
    )

    /**
     * Handles a permission result, a calendar toggle or a reload request.
     */
    fun handleUiEvent(event: AndroidCalendarsUiEvent) {
        when (event) {
            is AndroidCalendarsUiEvent.OnPermissionResult -> {
                permissionState.update { event.permissionState }
                // getCalendars is called only after a grant, and its return value is not used
                // here.
                if (event.permissionState is PermissionState.Granted) {
                    androidEventRepository.getCalendars()
                }
            }

            is AndroidCalendarsUiEvent.UpdateCalendarSelected -> {
                // Reads the last value the Pro flow held; without Pro no selection is saved.
                if (!hasPro.value) {
                    event.activity.showPaywall()
                } else {
                    // Toggles the id. For example, with {1, 2}, toggling 2 gives {1} and toggling
                    // 3 gives {1, 2, 3}. The new value is written back to preferences.
                    prefs.calendarActiveIds = prefs.calendarActiveIds.let {
                        if (it.contains(event.calendarId)) {
                            it.minus(event.calendarId)
                        } else {
                            it.plus(event.calendarId)
                        }
                    }
                }
            }

            AndroidCalendarsUiEvent.ReloadCalendars -> {
                if (permissionState.value is PermissionState.Granted) {
                    androidEventRepository.getCalendars()
                }
            }
        }
    }

    /**
     * Pulls the use case, repository and preferences from AppModule, so callers supply only the
     * permission state and the read-only flag.
     */
    object Factory {
        fun create(appModule: AppModule, initialPermissionState: PermissionState, includeReadOnly: Boolean) =
            AndroidCalendarsViewModel(
                initialPermissionState = initialPermissionState,
                includeReadOnly = includeReadOnly,
                proFeaturesActive = appModule.proVerificationModule.proFeaturesActive,
                androidEventRepository = appModule.eventModule.androidEventRepository,
                prefs = appModule.preferences
            )
    }
}
