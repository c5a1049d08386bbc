/*
 * Builds the user profile screen state and carries out the screen's actions, such as logout,
 * account relinking and showing or hiding messages. Screen-local flags live in the private inputs
 * flow, which is combined with the user, device, pro status, calendar and pending-sync flows into
 * one uiState StateFlow, so any inputs update produces a new UiState. UI events arrive through
 * handleUiEvent, which mostly flips flags in inputs. Logout first signs out at the backend, then
 * cancels the sync workers, clears tokens and deletes data before emitting a one-shot navigation
 * event. Cloud sync activation notifications are collected for the ViewModel's lifetime and turned
 * into a visible message.
 */
package app.zentalin.cloud.ui.userProfile

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.R
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.SyncStatusFormatter
import app.zentalin.cloud.domain.CalendarSyncWorker
import app.zentalin.cloud.domain.CloudSyncRepository
import app.zentalin.cloud.domain.DeviceRepository
import app.zentalin.cloud.domain.SharedCalendarSyncWorker
import app.zentalin.common.data.rest.TokenManager
import app.zentalin.common.domain.notificationcenter.NotificationCenter
import app.zentalin.common.domain.notificationcenter.NotificationMessage
import app.zentalin.common.extensions.dropAllWhile
import app.zentalin.common.ui.components.firstEmojiOrChar
import app.zentalin.common.utils.Log
import app.zentalin.main.di.AppModule
import app.zentalin.purchase.verification.domain.ProFeaturesActiveUseCase
import app.zentalin.purchase.verification.domain.ProVerificationRepository
import app.zentalin.user.data.rest.AuthenticationFailedException
import app.zentalin.user.domain.UserRepository
import app.zentalin.user.domain.UserService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class UserProfileViewModel(
    private val proVerificationRepository: ProVerificationRepository,
    private val userRepository: UserRepository,
    private val cloudSyncRepository: CloudSyncRepository,
    private val userService: UserService,
    private val calendarRepository: CalendarRepository,
    private val notificationCenter: NotificationCenter,
    private val proFeaturesActive: ProFeaturesActiveUseCase,
    private val resources: Resources,
    private val tokenManager: TokenManager,
    private val syncStatusFormatter: SyncStatusFormatter,
    private val deviceRepository: DeviceRepository,
    private val calendarSyncWorker: CalendarSyncWorker,
    private val sharedCalendarSyncWorker: SharedCalendarSyncWorker,
) : ViewModel() {

    /**
     * Holds the state that no repository provides: loading, dialog and message visibility, and the
     * error text. It is one of the combined sources of uiState.
     */
    private val inputs = MutableStateFlow(
        UserProfileInputs(),
    )

    /**
     * Set to true only once the backend logout succeeds or reports an authentication failure. It
     * is read by the user and calendar flow predicates and decides whether cleanup runs.
     */
    private var didLogout = false
    /**
     * Copied together with alreadyLinkedAccount into inputs when the cloud sync activated message
     * is dismissed.
     */
    private var accountAlreadyLinked = false
    private var alreadyLinkedAccount: String? = null

    /**
     * The predicate lambda reads didLogout each time it is evaluated, so it sees the flag's
     * current value rather than its value at construction.
     */
    private val userFlow = userRepository.observeUser().dropAllWhile { didLogout }
    private val calendarsFlow = calendarRepository.observeCalendarsNotDeleted().dropAllWhile { didLogout }
    /**
     * User and device are paired first, which keeps the combine below at five sources with typed
     * lambda parameters. The pair is destructured there.
     */
    private val userAndDeviceFlow = combine(userFlow, deviceRepository.observeDevice()) { user, device -> user to device }

    /**
     * The UiState is derived on each emission. For example, firstName "Ann" with a null lastName
     * gives fullName "Ann " with a trailing space, and initials come from the first emoji or
     * character of each name. The link-account button needs active pro features and a user
     * without hasPro. WhileSubscribed with no timeout stops the upstream flows as soon as the last
     * collector leaves. The initial value blocks the constructing thread to read the user and the
     * calendars once, and every other field keeps its default.
     */
    val uiState: StateFlow<UserProfileUiState> = combine(
        inputs,
        userAndDeviceFlow,
        proFeaturesActive.observe(),
        calendarsFlow,
        cloudSyncRepository.observeHasPendingCloudSyncChanges(),
    ) { inputs, (user, device), proActive, calendar, hasPendingChanges ->
        UserProfileUiState(
            user = user,
            syncStatus = calendar.map { it.syncStatus },
            lastLoginType = device?.loginType,
            hasPendingCloudSyncChanges = hasPendingChanges,
            initials = user?.firstName.firstEmojiOrChar() + user?.lastName.firstEmojiOrChar(),
            username = user?.username ?: "",
            fullName = "${user?.firstName ?: ""} ${user?.lastName ?: ""}",
            lastSyncText = syncStatusFormatter.getLastSyncTextFromPrefs(),
            syncStatusText = syncStatusFormatter.getSyncStatusText(calendar),
            loading = inputs.loading,
            isErrorVisible = inputs.isErrorVisible,
            isLogoutMessageVisible = inputs.isLogoutMessageVisible,
            errorMessage = inputs.errorMessage,
            linkAccountButtonVisible = proActive && user != null && !user.hasPro,
            isCloudSyncActivatedMessageVisible = inputs.cloudSyncActivatedMessageVisible,
            alreadyLinkedState = UserProfileUiState.AlreadyLinkedState(
                dialogVisible = inputs.linkAccountDialogVisible,
                alreadyLinkedAccount = inputs.alreadyLinkedAccount,
            ),
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(),
        initialValue = UserProfileUiState(
            // Read user and calendars once so the viewmodel can start with that data.
            user = runBlocking { userRepository.getUser() },
            syncStatus = runBlocking { calendarRepository.getCalendars().map { it.syncStatus } },
        ),
    )

    /**
     * Navigation is emitted once through a NavEvent wrapper, and only the read-only LiveData is
     * exposed.
     */
    private val _navigateToSettingsView = MutableLiveData<NavEvent<Unit>>()
    val navigateToSettingsView: LiveData<NavEvent<Unit>> = _navigateToSettingsView

    init {
        // This collection runs until viewModelScope is cancelled. Notifications of other types are
        // ignored and are not marked consumed.
        viewModelScope.launch {
            notificationCenter.notifications.collect { notification ->
                if (notification is NotificationMessage.CloudSyncActivated) {
                    // The message appears 400 ms after the notification arrives. The collector is
                    // suspended during the delay, so later notifications wait.
                    delay(400)
                    inputs.update {
                        it.copy(
                            cloudSyncActivatedMessageVisible = true,
                        )
                    }
                    // The notification is marked consumed only after the flag is set in inputs.
                    notificationCenter.consumed(notification)
                }
            }
        }
    }

    /**
     * Most branches only change a flag in inputs. ForceRelink, Logout and UpdateUser start
     * coroutines.
     */
    fun handleUiEvent(event: UserProfileUiEvent) {
        when (event) {
            is UserProfileUiEvent.ShowRelinkAccountDialog -> inputs.update {
                it.copy(
                    linkAccountDialogVisible = true,
                )
            }

            UserProfileUiEvent.ForceRelink -> forceRelinkAccount()
            UserProfileUiEvent.HideRelinkDialog -> inputs.update {
                it.copy(
                    linkAccountDialogVisible = false,
                )
            }

            // Hiding the activated message then restores the link dialog from the stored
            // linked-account fields.
            UserProfileUiEvent.HideCloudSyncActivatedMessage -> {
                accountAlreadyLinked = inputs.value.linkAccountDialogVisible
                alreadyLinkedAccount = inputs.value.alreadyLinkedAccount
                inputs.update { it.copy(cloudSyncActivatedMessageVisible = false) }
                checkLinkAccountToPurchaseState()
            }

            is UserProfileUiEvent.UpdateErrorVisible -> inputs.update {
                it.copy(
                    isErrorVisible = event.value,
                )
            }

            is UserProfileUiEvent.UpdateLogoutMessage -> inputs.update {
                it.copy(
                    isLogoutMessageVisible = event.value,
                )
            }

            is UserProfileUiEvent.Logout -> logout(event.deleteLocalData)
            UserProfileUiEvent.UpdateUser -> updateUser()
        }
    }

    /**
     * This is ignored while loading, so a logout in progress cannot reopen the confirmation
     * message.
     */
    fun showLogoutMessage() {
        if (!inputs.value.loading) {
            inputs.update { it.copy(isLogoutMessageVisible = true) }
        }
    }

    private fun checkLinkAccountToPurchaseState() {
        inputs.update {
            it.copy(
                linkAccountDialogVisible = accountAlreadyLinked,
                alreadyLinkedAccount = alreadyLinkedAccount,
            )
        }
    }

    /**
     * The loading check and update run on the caller's thread before the launch, so a second call
     * during a running logout returns at once.
     */
    private fun logout(removeLocalData: Boolean) {
        if (inputs.value.loading) return
        inputs.update { it.copy(loading = true) }
        viewModelScope.launch {
            // The flag is reset at the start so a previous attempt's result does not carry over.
            didLogout = false

            // Logout from backend.
            inputs.update { it.copy(isLogoutMessageVisible = false) }
            // The exception is captured as a value instead of being rethrown, so the when below
            // can classify it.
            val rawLogoutError = try {
                userService.logout()
                didLogout = true
                null
            } catch (e: Exception) {
                Log.e("Error during logout", e)
                e
            }

            // An AuthenticationFailedException counts as logged out. Any other error clears
            // loading and shows its message, or the cloud_error string when the message is null.
            when (rawLogoutError) {
                is AuthenticationFailedException -> {
                    // Token API wasn't auth'ed -> treat as success
                    didLogout = true
                }
                null -> {}
                else -> {
                    // Logout failed -> transfer to error state
                    Log.w("Logout failed - show error box")
                    inputs.update {
                        it.copy(
                            loading = false,
                            isErrorVisible = true,
                            errorMessage = rawLogoutError.message ?: resources.getString(R.string.cloud_error),
                        )
                    }
                }
            }
            // On failure it stops here, and loading has already been cleared in the error branch.
            if (!didLogout) return@launch

            // Wait for the cleanup to finish before navigating away.
            GlobalScope.async {
                // Cancel sync workers and wait for them to finish.
                calendarSyncWorker.cancel()
                sharedCalendarSyncWorker.cancel()

                // A token-clearing failure is only logged and does not stop the data deletion.
                try {
                    tokenManager.clearTokens()
                } catch (e: Exception) {
                    Log.e("Error during clearing tokens", e)
                }

                // When true, all local data is deleted; otherwise only the cloud sync data is
                // deleted.
                if (removeLocalData) {
                    cloudSyncRepository.deleteLocalData()
                } else {
                    cloudSyncRepository.deleteCloudSyncData()
                }
                // This call takes no argument, unlike the per-notification call in init.
                notificationCenter.consumed()
                proVerificationRepository.updateProStatus(true)
            }.await()

            // This runs only after await returns, so navigation follows the completed cleanup. The
            // async job belongs to GlobalScope, so cancelling viewModelScope cancels the await but
            // not the cleanup.
            _navigateToSettingsView.value = NavEvent(Unit)
            // Loading is cleared after navigation is posted, so showLogoutMessage stays blocked
            // until then.
            inputs.update { it.copy(loading = false) }
        }
    }

    private fun updateUser() {
        viewModelScope.launch {
            // Without an account, no update request is made.
            if (userRepository.hasAccount()) {
                userService.updateUser()
            }
        }
    }

    private fun forceRelinkAccount() {
        viewModelScope.launch {
            // updateUser runs after this call returns and launches its own coroutine.
            proVerificationRepository.linkAccountToPurchaseOnLogin(true)
            updateUser()
        }
    }

    /**
     * Pulls each dependency from the AppModule's submodules, and each create call builds a new
     * ViewModel.
     */
    class Factory(private val appModule: AppModule) {
        fun create() = UserProfileViewModel(
            proVerificationRepository = appModule.proVerificationModule.repository,
            notificationCenter = appModule.notificationCenter,
            proFeaturesActive = appModule.proVerificationModule.proFeaturesActive,
            userRepository = appModule.userModule.userRepository,
            userService = appModule.userModule.userService,
            cloudSyncRepository = appModule.cloudSyncModule.cloudSyncRepository,
            tokenManager = appModule.userModule.tokenManager,
            calendarRepository = appModule.calendarModule.calendarRepository,
            resources = appModule.context.resources,
            syncStatusFormatter = appModule.calendarModule.syncStatusFormatter,
            deviceRepository = appModule.deviceModule.deviceRepository,
            calendarSyncWorker = appModule.cloudSyncModule.calendarSyncWorker,
            sharedCalendarSyncWorker = appModule.cloudSyncModule.sharedCalendarSyncWorker,
        )
    }
}
