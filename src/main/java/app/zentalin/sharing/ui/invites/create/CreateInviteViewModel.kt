/*
 * Drives the invite-creation screen by merging the live list of non-deleted calendars with a
 * private inputs flow into one UI state. User actions arrive through handleUiEvent and change only
 * the inputs, which makes the combined state recompute. On start it preselects every non-deleted
 * Job calendar. Creating a link sets a loading flag, calls the sharing service on the IO
 * dispatcher, and stores either the invite or the error, which the combine turns into Loading,
 * InviteCreated or InviteError.
 */
package app.zentalin.sharing.ui.invites.create

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.common.utils.Preferences
import app.zentalin.main.di.AppModule
import app.zentalin.sharing.domain.AuthorizedUsersService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CreateInviteViewModel(
    private val calendarRepository: CalendarRepository,
    private val authorizedUsersService: AuthorizedUsersService,
    private val prefs: Preferences,
) : ViewModel() {

    /**
     * Holds selections plus the request's loading, invite and error fields; every write goes
     * through update, so the init coroutine, UI events and the IO coroutine change it atomically.
     */
    private val inputs = MutableStateFlow<CreateInviteUiState.Inputs>(CreateInviteUiState.Inputs())

    /**
     * Until a collector subscribes and both flows emit, observers see an empty Setup;
     * WhileSubscribed stops the upstream when the last collector leaves.
     */
    val uiState: StateFlow<CreateInviteUiState> = combine(
        calendarRepository.observeCalendarsNotDeleted(),
        inputs,
    ) { calendars, inputs ->
        when {
            // The branch order sets precedence: while loading is true, Loading is shown even if an
            // earlier error or invite is still stored.
            inputs.loading -> CreateInviteUiState.Loading
            inputs.error != null -> CreateInviteUiState.InviteError(inputs.error)
            inputs.invite != null -> CreateInviteUiState.InviteCreated(inputs.invite)
            else -> {
                // Calendars of any other type are left out of the Setup state.
                val jobCalendars = calendars.filter { it.type == CalendarType.Job }
                val eventCalendars = calendars.filter { it.type == CalendarType.Event }
                val selectedCalendarIds = inputs.selectedCalendarIds
                val selectedPermissions = inputs.selectedPermissions
                // The preference is read only when one of the two flows emits, so setting the flag
                // does not by itself produce a new state.
                val didDenyNotificationsInApp = prefs.didDenyNotificationsCreateInvite
                CreateInviteUiState.Setup(
                    jobs = jobCalendars,
                    calendars = eventCalendars,
                    selectedPermissions = selectedPermissions,
                    selectedCalendarIds = selectedCalendarIds,
                    didDenyNotificationsBefore = didDenyNotificationsInApp,
                )
            }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), CreateInviteUiState.Setup())

    init {
        // Only selectedCalendarIds is replaced; permissions and request fields written meanwhile
        // survive the copy.
        viewModelScope.launch {
            // select all job calendars by default
            // set it as a single transaction so it doesn't override user's interactions
            inputs.update { current ->
                current.copy(
                    selectedCalendarIds = calendarRepository
                        .getCalendarsForTypeNotDeleted(CalendarType.Job)
                        .map { it.calendarId },
                )
            }
        }
    }

    private fun createInviteLink() {
        inputs.update { it.copy(loading = true) }
        // The selections are read from inputs.value when this coroutine runs, not when the event
        // arrived.
        viewModelScope.launch(Dispatchers.IO) {
            val result = authorizedUsersService.createInvite(
                permissions = inputs.value.selectedPermissions.toList(),
                calendarIds = inputs.value.selectedCalendarIds.toList(),
            )
            // A Result is either success or failure, so exactly one of the two updates runs and
            // loading is always reset.
            if (result.isSuccess) {
                val invite = result.getOrThrow()
                inputs.update { it.copy(loading = false, invite = invite, error = null) }
            }
            result.exceptionOrNull()?.let { error ->
                inputs.update { it.copy(loading = false, invite = null, error = error) }
            }
        }
    }

    fun handleUiEvent(event: CreateInviteUiEvent) {
        when (event) {
            is CreateInviteUiEvent.ToggleCalendarId -> {
                inputs.update {
                    it.copy(
                        selectedCalendarIds = it.selectedCalendarIds.run {
                            if (contains(event.calendarId)) {
                                minus(event.calendarId)
                            } else {
                                plus(event.calendarId)
                            }
                        }
                    )
                }
            }
            is CreateInviteUiEvent.TogglePermission -> {
                // Permissions are toggled the same way as calendar ids, returning a new collection
                // each time.
                inputs.update {
                    it.copy(
                        selectedPermissions = it.selectedPermissions.run {
                            if (contains(event.permission)) {
                                minus(event.permission)
                            } else {
                                plus(event.permission)
                            }
                        }
                    )
                }
            }
            is CreateInviteUiEvent.CreateLink -> createInviteLink()
            is CreateInviteUiEvent.DenyNotificationsInApp -> prefs.didDenyNotificationsCreateInvite = true
        }
    }

    /**
     * Builds the view model from the repository, sharing service and preferences held by the app
     * module.
     */
    object Factory {
        fun create(
            appModule: AppModule,
        ): CreateInviteViewModel {
            return CreateInviteViewModel(
                calendarRepository = appModule.calendarModule.calendarRepository,
                authorizedUsersService = appModule.sharingModule.authorizedUsersService,
                prefs = appModule.preferences,
            )
        }
    }
}
