/*
 * Builds the invites screen state by combining active invites, authorized users, calendars that
 * are not deleted, the current user and screen-local inputs into one InvitesListUiState stream. UI
 * events mostly edit the private inputs flow, which makes combine emit again, while stopping,
 * refreshing and seen-tracking go through the sharing service. Invites are kept only when they
 * point at a calendar that still exists, and each invite and authorized user gets permission text
 * from the formatter. A collector started in init reacts to a login-from-sharing notification by
 * opening the create-invite sheet if the loaded list is empty.
 */
package app.zentalin.sharing.ui.invites.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.common.domain.notificationcenter.NotificationCenter
import app.zentalin.common.domain.notificationcenter.NotificationMessage
import app.zentalin.main.di.AppModule
import app.zentalin.sharing.domain.AuthorizedUsersRepository
import app.zentalin.sharing.domain.AuthorizedUsersService
import app.zentalin.sharing.domain.models.AuthorizedUser
import app.zentalin.sharing.domain.models.Invite
import app.zentalin.sharing.ui.SharingPermissionFormatter
import app.zentalin.sharing.ui.components.AuthorizedUserWithPermissionItem
import app.zentalin.sharing.ui.invites.showAuthorizedUserDetails
import app.zentalin.user.domain.UserRepository
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

internal class InvitesListViewModel(
    private val authorizedUsersRepository: AuthorizedUsersRepository,
    private val authorizedUsersService: AuthorizedUsersService,
    private val userRepository: UserRepository,
    private val calendarRepository: CalendarRepository,
    private val appScope: CoroutineScope,
    private val sharingPermissionFormatter: SharingPermissionFormatter,
    private val notificationCenter: NotificationCenter,
) : ViewModel() {
    /**
     * Holds only screen-local choices (open dialogs, the create sheet, refresh status); updating
     * it is the only way these fields reach the UI state, since combine emits again on each
     * change.
     */
    private val inputs = MutableStateFlow(InvitesListInputs())
    /**
     * combine emits nothing until all five sources have emitted once, so until then collectors see
     * Initial; WhileSubscribed() without a timeout stops the upstream collection as soon as the
     * last subscriber leaves.
     */
    val uiState: StateFlow<InvitesListUiState> = combine(
        authorizedUsersRepository.observeActiveInvites(),
        authorizedUsersRepository.observeAuthorizedUsers(),
        calendarRepository.observeCalendarsNotDeleted(),
        userRepository.observeUser(),
        inputs,
    ) { invites, authorizedUsers, calendars, user, inputs ->
        val jobCalendars = calendars.filter { it.type == CalendarType.Job }
        val eventCalendars = calendars.filter { it.type == CalendarType.Event }
        // Used to drop invites whose calendars are all gone: an invite with calendarIds [A, X]
        // where only A exists is kept, one with only [X] is dropped.
        val calendarIds = calendars.map { it.calendarId }
        invites.filter { invite ->
            invite.calendarIds.any { it in calendarIds }
        }.let { invites ->
            when {
                // Checked first, so a missing user wins over both the empty and content cases even
                // when invites are present.
                user == null -> InvitesListUiState.NoUser
                // Empty needs both lists empty; authorized users are not filtered by calendar, so
                // a single authorized user with no remaining invites still yields Content.
                invites.isEmpty() && authorizedUsers.isEmpty() -> {
                    InvitesListUiState.Empty(
                        showCreateInviteSheet = inputs.showCreateInviteSheet,
                    )
                }

                else -> {
                    val authorizedUserItems = authorizedUsers.map { authorizedUser ->
                        buildAuthorizedUserWithPermissionItems(
                            authorizedUser = authorizedUser,
                            jobCalendars = jobCalendars,
                            eventCalendars = eventCalendars,
                        )
                    }
                    // Besides the lists, Content carries every dialog and refresh field from
                    // inputs, so those fields only show in this state, not in Empty or NoUser,
                    // although the sheet flag is in both.
                    InvitesListUiState.Content(
                        invites = invites,
                        authorizedUsers = authorizedUserItems,
                        authorizedUsersPerInvite = buildAuthorizedUsersPerInvite(
                            invites,
                            authorizedUserItems,
                        ),
                        sharingDetailsPerInvite = buildSharingDetailsPerInvite(
                            invites,
                            jobCalendars,
                            eventCalendars,
                        ),
                        inviteForStop = inputs.inviteForStop,
                        inviteForAccepted = inputs.inviteForAccepted,
                        inviteForShare = inputs.inviteForShare,
                        refreshError = inputs.refreshInvitesError,
                        refreshRetryLoading = inputs.refreshRetryLoading,
                        showCreateInviteSheet = inputs.showCreateInviteSheet,
                    )
                }
            }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), InvitesListUiState.Initial)

    init {
        // After logging in from sharing, open the create-invite sheet once the loaded list turns out empty.
        viewModelScope.launch {
            // Runs for the whole life of viewModelScope, handling every notification that arrives
            // while the view model exists.
            notificationCenter.notifications.collect { notification ->
                if (notification is NotificationMessage.LoggedInFromSharing) {
                    // Marked consumed before the delay so the same notification is not acted on
                    // again while this coroutine waits.
                    notificationCenter.consumed(notification)
                    delay(1.seconds)
                    // uiState.first counts as a subscriber, so it starts the upstream flows even
                    // if no screen is collecting; if no loaded state arrives within five seconds
                    // the result is null and nothing opens.
                    val loadedState = withTimeoutOrNull(5.seconds) {
                        uiState.first { it !is InvitesListUiState.Initial && it !is InvitesListUiState.NoUser }
                    }
                    // Only an Empty result opens the sheet; Content or a timeout leaves inputs
                    // untouched.
                    if (loadedState is InvitesListUiState.Empty) inputs.update { it.copy(showCreateInviteSheet = true) }
                }
            }
        }
    }

    /**
     * Single entry point for the screen; each branch either edits inputs synchronously or launches
     * work in a scope.
     */
    fun handleUiEvent(event: InvitesListUiEvent) {
        when (event) {
            is InvitesListUiEvent.RefreshActiveInvites -> {
                refreshInvites()
            }

            is InvitesListUiEvent.StopInvite -> {
                inputs.update {
                    it.copy(
                        inviteForStop = event.invite,
                    )
                }
            }

            is InvitesListUiEvent.StopInviteCanceled -> {
                inputs.update {
                    it.copy(
                        inviteForStop = null,
                    )
                }
            }

            is InvitesListUiEvent.StopInviteConfirmed -> {
                // The confirmation dialog is cleared before the service call, so it closes even
                // while the stop request is still running; the invite list itself is not edited
                // here and changes only through the observed flows.
                viewModelScope.launch {
                    inputs.update {
                        it.copy(
                            inviteForStop = null,
                        )
                    }
                    authorizedUsersService.stopInvite(event.invite.token)
                }
            }

            is InvitesListUiEvent.ViewAcceptedForInvite -> {
                inputs.update {
                    it.copy(
                        inviteForAccepted = event.invite,
                    )
                }
            }

            is InvitesListUiEvent.ClearInviteForAccepted -> {
                inputs.update {
                    it.copy(
                        inviteForAccepted = null,
                    )
                }
            }

            is InvitesListUiEvent.SelectInviteForShare -> {
                inputs.update {
                    it.copy(
                        inviteForShare = event.invite,
                    )
                }
            }

            is InvitesListUiEvent.ClearInviteForShare -> {
                inputs.update {
                    it.copy(
                        inviteForShare = null,
                    )
                }
            }

            is InvitesListUiEvent.ShowAuthorizedUserDetails -> {
                event.activity.showAuthorizedUserDetails(event.userId)
            }

            is InvitesListUiEvent.AuthorizedUserSeen -> {
                viewModelScope.launch {
                    // Launched in viewModelScope, so this step is cancelled if the view model is
                    // cleared before it finishes.
                    authorizedUsersService.prepareUserAsSeen(event.authorizedUser.userId.value)
                }
            }

            is InvitesListUiEvent.SendAuthorizedUsersRead -> {
                // Launched in appScope rather than viewModelScope, so the submission is not
                // cancelled when the view model is cleared, for example when the screen is left.
                appScope.launch {
                    authorizedUsersService.submitSeenUsers()
                }
            }

            is InvitesListUiEvent.ShowCreateInviteSheet -> {
                inputs.update {
                    it.copy(
                        showCreateInviteSheet = event.show,
                    )
                }
            }
        }
    }

    /**
     * Sets the loading flag before launching, so the retry indicator shows at once; an earlier
     * error stays in inputs until the call returns.
     */
    private fun refreshInvites() {
        inputs.update {
            it.copy(
                refreshRetryLoading = true,
            )
        }
        viewModelScope.launch {
            authorizedUsersService.updateActiveInvites().also { result ->
                result.onSuccess {
                    inputs.update {
                        it.copy(
                            refreshInvitesError = null,
                            refreshRetryLoading = false,
                        )
                    }
                }
                result.exceptionOrNull()?.let { error ->
                    inputs.update {
                        it.copy(
                            refreshInvitesError = error,
                            refreshRetryLoading = false,
                        )
                    }
                }
            }
        }
    }

    /**
     * Maps each invite token to the authorized users whose userId is in that invite's accepted
     * set; a user who accepted two invites appears under both tokens, and an invite accepted by
     * nobody maps to an empty list.
     */
    private fun buildAuthorizedUsersPerInvite(
        invites: List<Invite>,
        authorizedUsers: List<AuthorizedUserWithPermissionItem>,
    ) = buildMap {
        for (invite in invites) {
            // Two invites with the same token would leave only the later one's entry, since put
            // replaces the earlier value.
            put(invite.token, authorizedUsers.filter { it.authorizedUser.userId in invite.accepted })
        }
    }

    /**
     * Maps each invite token to its permission text, built from that invite's read permissions and
     * calendar ids against the current job and event calendars.
     */
    private fun buildSharingDetailsPerInvite(
        invites: List<Invite>,
        jobCalendars: List<Calendar>,
        eventCalendars: List<Calendar>,
    ): Map<String, String> {
        return buildMap {
            for (invite in invites) {
                put(
                    invite.token,
                    sharingPermissionFormatter.format(
                        permissions = invite.readPermissions,
                        sharedCalendarIds = invite.calendarIds,
                        jobCalendars = jobCalendars,
                        eventCalendars = eventCalendars,
                    ),
                )
            }
        }
    }

    /**
     * Runs for each authorized user on every combine emission, so permission text always reflects
     * the latest calendar lists.
     */
    fun buildAuthorizedUserWithPermissionItems(
        authorizedUser: AuthorizedUser,
        jobCalendars: List<Calendar>,
        eventCalendars: List<Calendar>,
    ) = AuthorizedUserWithPermissionItem(
        authorizedUser = authorizedUser,
        permissionsText = sharingPermissionFormatter.format(
            permissions = authorizedUser.readPermissions,
            sharedCalendarIds = authorizedUser.calendarIds,
            jobCalendars = jobCalendars,
            eventCalendars = eventCalendars,
        ),
    )

    /**
     * Builds the view model from the shared AppModule, taking the sharing, user and calendar
     * dependencies from their submodules and the app-wide coroutine scope for appScope.
     */
    object Factory {
        fun create(appModule: AppModule): InvitesListViewModel {
            return InvitesListViewModel(
                authorizedUsersRepository = appModule.sharingModule.authorizedUsersRepository,
                authorizedUsersService = appModule.sharingModule.authorizedUsersService,
                userRepository = appModule.userModule.userRepository,
                calendarRepository = appModule.calendarModule.calendarRepository,
                appScope = appModule.coroutineScope,
                sharingPermissionFormatter = appModule.sharingModule.sharingPermissionFormatter,
                notificationCenter = appModule.notificationCenter,
            )
        }
    }
}
