/*
 * Loads the details of one invite, identified by a token fixed for the life of this view model,
 * and lets the user accept it. Every UI event goes through handleEvent, which changes only the
 * private inputs flow. uiState combines inputs with the observed user and turns them into exactly
 * one screen state. After a successful accept, navigation is signalled through navEvents, and the
 * calendar owner id is kept for a later OpenCalendarMenu event.
 */
package app.zentalin.sharing.ui.accept

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.cloud.domain.PullEvent
import app.zentalin.cloud.domain.SharedCalendarSyncWorker
import app.zentalin.common.domain.notificationcenter.NotificationCenter
import app.zentalin.common.domain.notificationcenter.NotificationMessage
import app.zentalin.main.di.AppModule
import app.zentalin.sharing.domain.CalendarSharingService
import app.zentalin.user.domain.UserRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AcceptInviteViewModel(
    private val appScope: CoroutineScope,
    private val calendarSharingService: CalendarSharingService,
    private val sharedCalendarSyncWorker: SharedCalendarSyncWorker,
    private val userRepository: UserRepository,
    private val notificationCenter: NotificationCenter,
    private val token: String
): ViewModel() {

    /**
     * With UNLIMITED capacity, trySend never fails for lack of room, so InviteAccepted is kept
     * until a collector arrives. receiveAsFlow hands each event to only one collector.
     */
    private val navEventChannel = Channel<AcceptInviteNavEvent>(Channel.UNLIMITED)
    val navEvents: Flow<AcceptInviteNavEvent> = navEventChannel.receiveAsFlow()

    private val inputs = MutableStateFlow(Inputs())
    /**
     * The branch order sets the priority: an error beats loading, and loading beats the user
     * check. For example, with details loaded and no user the result is NoUser; with a load error
     * set it is Error even if details exist. The state stays Initial until the first subscriber,
     * and WhileSubscribed stops the upstream when none remain.
     */
    val uiState: StateFlow<AcceptInviteUiState> = combine(inputs, userRepository.observeUser()) { current, user ->
        when {
            current.loadInviteError != null -> AcceptInviteUiState.Error(
                error = current.loadInviteError,
                retryLoading = current.errorRetryLoading
            )

            current.inviteDetails == null -> AcceptInviteUiState.Loading

            user == null -> AcceptInviteUiState.NoUser(
                invite = current.inviteDetails
            )

            else -> AcceptInviteUiState.Content(
                invite = current.inviteDetails,
                potentialColor = current.potentialColor,
                acceptInviteLoading = current.acceptInviteLoading,
                acceptInviteError = current.acceptInviteError
            )
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(),
        initialValue = AcceptInviteUiState.Initial
    )

    fun handleEvent(event: AcceptInviteUiEvent) {
        when (event) {
            AcceptInviteUiEvent.LoadInvite -> {
                viewModelScope.launch {
                    // The retry flag is set only when an error is already on screen.
                    // loadInviteError stays non-null during the retry, so the Error state stays
                    // visible with retry progress rather than switching to Loading.
                    if (uiState.value is AcceptInviteUiState.Error) {
                        inputs.update { it.copy(errorRetryLoading = true) }
                    }

                    val result = calendarSharingService.getInviteDetails(token)
                    if (result.isSuccess) {
                        val details = result.getOrThrow()

                        // A success clears any earlier load error and the retry flag in the same
                        // update. It also picks the color shown in Content before the user
                        // accepts.
                        inputs.update {
                            it.copy(
                                inviteDetails = details,
                                potentialColor = calendarSharingService.getNextColor(),
                                loadInviteError = null,
                                errorRetryLoading = false
                            )
                        }
                    }
                    // A failure leaves any earlier inviteDetails in place, but the Error branch
                    // still takes precedence in uiState.
                    result.onFailure { error ->
                        inputs.update { it.copy(loadInviteError = error, errorRetryLoading = false) }
                    }
                }
            }

            is AcceptInviteUiEvent.AcceptInvite -> {
                viewModelScope.launch {
                    inputs.update { it.copy(acceptInviteLoading = true) }
                    // The color is read from inputs at send time, so it is whatever the last
                    // successful load picked.
                    val result = calendarSharingService.acceptInvite(token, inputs.value.potentialColor)

                    if (result.isSuccess) {
                        val ownerUserId = result.getOrThrow()
                        // The navigation event is sent before the owner id is stored and before
                        // the pull is enqueued.
                        navEventChannel.trySend(AcceptInviteNavEvent.InviteAccepted)

                        // Enqueue pull after finished. Use app scope to prevent cancellation when user leaves accept invite page
                        appScope.launch {
                            sharedCalendarSyncWorker.enqueuePull(PullEvent(false, emptyList(), ownerUserId))
                        }

                        // This value is kept so that OpenCalendarMenu can pass it to the
                        // notification center.
                        inputs.update { it.copy(createdCalendarOwnerUserId = ownerUserId) }
                    }
                    result.onFailure { error -> inputs.update { it.copy(acceptInviteError = error) } }

                    // This runs after both success and failure, so the loading flag is always
                    // cleared once the request returns.
                    inputs.update { it.copy(acceptInviteLoading = false) }
                }
            }

            is AcceptInviteUiEvent.ClearAcceptInviteError -> {
                // This is a synchronous update and needs no coroutine.
                inputs.update { it.copy(acceptInviteError = null) }
            }

            is AcceptInviteUiEvent.OpenCalendarMenu ->
                notificationCenter.post(
                    NotificationMessage.OpenCalendarMenu(
                        inputs.value.createdCalendarOwnerUserId
                    )
                )
        }
    }

    /**
     * Builds the view model by taking each dependency from AppModule, so callers only supply the
     * invite token.
     */
    object Factory {
        fun create(
            appModule: AppModule,
            token: String,
        ) = AcceptInviteViewModel(
                appScope = appModule.coroutineScope,
                calendarSharingService = appModule.sharingModule.calendarSharingService,
                sharedCalendarSyncWorker = appModule.cloudSyncModule.sharedCalendarSyncWorker,
                userRepository = appModule.userModule.userRepository,
                notificationCenter = appModule.notificationCenter,
                token = token
            )
    }
}
