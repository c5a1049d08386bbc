/*
 * Backs a screen that shows one authorized user and lets the viewer edit which read permissions
 * and calendar ids that user is granted. On start it loads the user once as a baseline and copies
 * it into an editable flow. Toggle events change only that copy. `uiState` merges the copy with
 * the non-deleted calendars and the transient inputs, and compares the copy against the baseline
 * to flag unsaved edits. Saving or stopping sharing calls the service behind a loading flag, then
 * either sends NavigateBack through a buffered channel or shows an error.
 */
package app.zentalin.sharing.ui.invites

import android.content.res.Resources
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.R
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.domain.models.toOwnerUserId
import app.zentalin.main.di.AppModule
import app.zentalin.sharing.domain.AuthorizedUsersRepository
import app.zentalin.sharing.domain.AuthorizedUsersService
import app.zentalin.sharing.domain.SharedCalendarRepository
import app.zentalin.sharing.domain.models.AuthorizedUser
import app.zentalin.sharing.domain.models.AuthorizedUserId
import java.util.Objects
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AuthorizedUserDetailsViewModel(
    private val userId: AuthorizedUserId,
    private val resources: Resources,
    private val authorizedUsersRepository: AuthorizedUsersRepository,
    private val authorizedUsersService: AuthorizedUsersService,
    private val sharedCalendarRepository: SharedCalendarRepository,
    private val calendarRepository: CalendarRepository,
) : ViewModel() {

    /**
     * Baseline for change detection and for stopping sharing; it is assigned once, on the first
     * non-null user, and never replaced afterwards.
     */
    private var originalUser: AuthorizedUser? = null
    private val editingUser = MutableStateFlow<AuthorizedUser?>(null)
    private val inputs = MutableStateFlow(Inputs())

    /**
     * An unlimited buffer means `trySend` never fails for lack of space, and `receiveAsFlow` hands
     * each event to only one collector, once.
     */
    private val navEventsChannel = Channel<AuthorizedUserDetailsNavigationEvent>(Channel.UNLIMITED)
    val navEvents: Flow<AuthorizedUserDetailsNavigationEvent> = navEventsChannel.receiveAsFlow()

    /**
     * Stays Initial until the first user is copied into `editingUser`; WhileSubscribed stops
     * collecting the calendars and inputs when nothing observes the state.
     */
    val uiState: StateFlow<AuthorizedUserDetailsUiState> = combine(
        editingUser,
        calendarRepository.observeCalendarsNotDeleted(),
        inputs,
    ) { user, calendars, inputs ->
        user ?: return@combine AuthorizedUserDetailsUiState.Initial
        // Both lists are compared as sets, so order and duplicates don't count: permissions [A, B]
        // against a baseline of [B, A] give no change, and toggling A off and back on clears the
        // flag again.
        AuthorizedUserDetailsUiState.Content(
            editingUser = user,
            hasChanged = user.readPermissions.toSet() != originalUser?.readPermissions.orEmpty().toSet() ||
                    user.calendarIds.toSet() != originalUser?.calendarIds.orEmpty().toSet(),
            stopSharingLoading = inputs.stopSharingLoading,
            doneLoading = inputs.doneLoading,
            errorMessage = inputs.errorMessage,
            color = inputs.color,
            jobs = calendars.filter { it.type == CalendarType.Job },
            calendars = calendars.filter { it.type == CalendarType.Event },
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), AuthorizedUserDetailsUiState.Initial)

    init {
        viewModelScope.launch {
            // A null user sends NavigateBack even after loading, while later non-null emissions
            // are ignored, so remote edits never overwrite local ones. `getColor` runs in its own
            // coroutine, so a new value arriving does not cancel it.
            authorizedUsersRepository.observeAuthorizedUser(userId).collectLatest { user ->
                if (user == null) {
                    navEventsChannel.trySend(AuthorizedUserDetailsNavigationEvent.NavigateBack)
                    return@collectLatest
                }
                // Only the first loaded user serves as the baseline for edits
                if (originalUser != null) return@collectLatest
                originalUser = user
                editingUser.update { user }

                // The color is fetched only after the user is published, so Content can briefly
                // carry the default color from Inputs.
                viewModelScope.launch {
                    val color = sharedCalendarRepository.getColor(userId.value.toOwnerUserId())
                    inputs.update { it.copy(color = color) }
                }
            }
        }
    }

    fun handleUiEvent(event: AuthorizedUserDetailsUiEvent) {
        when (event) {
            is AuthorizedUserDetailsUiEvent.TogglePermission -> {
                // Removes the permission if present, otherwise adds it; before the user loads the
                // value is null and this does nothing.
                editingUser.update { user ->
                    user?.copy(
                        readPermissions = if (user.readPermissions.contains(event.permission)) {
                            user.readPermissions - event.permission
                        } else {
                            user.readPermissions + event.permission
                        }
                    )
                }
            }

            is AuthorizedUserDetailsUiEvent.ToggleCalendarId -> {
                // Same add-or-remove toggle as for permissions, applied to the granted calendar
                // ids.
                editingUser.update { user ->
                    user?.copy(
                        calendarIds = if (user.calendarIds.contains(event.calendarId)) {
                            user.calendarIds - event.calendarId
                        } else {
                            user.calendarIds + event.calendarId
                        }
                    )
                }
            }

            is AuthorizedUserDetailsUiEvent.StopSharingConfirmed -> {
                viewModelScope.launch {
                    // The loading flag is set before the call and cleared at the end whether the
                    // call succeeded or not.
                    inputs.update { it.copy(stopSharingLoading = true) }
                    val result = authorizedUsersService.removeAuthorizedUser(originalUser!!)

                    if (result.isSuccess) {
                        navEventsChannel.trySend(AuthorizedUserDetailsNavigationEvent.NavigateBack)
                    }

                    // An error message already on screen is kept; the generic cloud_error text is
                    // used only when none is set.
                    result.exceptionOrNull()?.let { error ->
                        inputs.update { it.copy(errorMessage = it.errorMessage ?: resources.getString(R.string.cloud_error)) }
                    }

                    inputs.update { it.copy(stopSharingLoading = false) }
                }
            }

            is AuthorizedUserDetailsUiEvent.SaveChanges -> {
                viewModelScope.launch {
                    inputs.update { it.copy(doneLoading = true) }
                    // Sends the edited copy as it is at this moment; the baseline is not updated,
                    // since success leaves the screen.
                    val userToUpdate = editingUser.value ?: error("User not found")
                    val result = authorizedUsersService.updateAuthorizedUserPermissions(
                        userId = userToUpdate.userId,
                        readPermissions = userToUpdate.readPermissions,
                        calendarIds = userToUpdate.calendarIds,
                    )

                    if (result.isSuccess) {
                        navEventsChannel.trySend(AuthorizedUserDetailsNavigationEvent.NavigateBack)
                    }

                    result.exceptionOrNull()?.let { error ->
                        inputs.update { it.copy(errorMessage = it.errorMessage ?: resources.getString(R.string.cloud_error)) }
                    }

                    inputs.update { it.copy(doneLoading = false) }
                }
            }

            is AuthorizedUserDetailsUiEvent.ClearErrorMessage -> {
                // Clearing the message lets the next failure show its text again, because failures
                // only fill an empty message.
                inputs.update { it.copy(errorMessage = null) }
            }
        }
    }

    /**
     * Builds the view model from the shared AppModule; `requireNonNull` throws at once if the
     * context has no resources.
     */
    object Factory {
        fun create(
            appModule: AppModule,
            userId: AuthorizedUserId,
        ) = AuthorizedUserDetailsViewModel(
            userId = userId,
            resources = Objects.requireNonNull(appModule.context.resources),
            authorizedUsersRepository = appModule.sharingModule.authorizedUsersRepository,
            authorizedUsersService = appModule.sharingModule.authorizedUsersService,
            sharedCalendarRepository = appModule.sharingModule.sharedCalendarRepository,
            calendarRepository = appModule.calendarModule.calendarRepository,
        )
    }
}
