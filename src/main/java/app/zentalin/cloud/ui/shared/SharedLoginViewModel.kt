/*
 * Runs the login screen for both email and Google sign-in. UI events enter through handleUiEvent,
 * sign-in results are mapped onto the SharedLoginUiState flow, and one-shot navigation leaves
 * through the navEvent channel. A successful sign-in, or a conflict the user has resolved, ends in
 * finishLogin. finishLogin stores tokens, writes the user and a new device, starts syncing and
 * emits a nav event. The response, nav source, email and login type of the latest attempt are kept
 * in private fields between these steps, so resolveConflict and finishLogin rely on performSignIn
 * having run first.
 */
package app.zentalin.cloud.ui.shared

import android.content.res.Resources
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.R
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.isDefault
import app.zentalin.cloud.domain.CalendarSyncWorker
import app.zentalin.cloud.domain.CloudSyncRepository
import app.zentalin.cloud.domain.DeviceRepository
import app.zentalin.cloud.domain.LoginService
import app.zentalin.cloud.domain.LoginType
import app.zentalin.cloud.domain.SharedCalendarSyncWorker
import app.zentalin.cloud.domain.SignInRequest
import app.zentalin.cloud.domain.SignInResult
import app.zentalin.cloud.domain.SyncService
import app.zentalin.cloud.domain.models.Device
import app.zentalin.cloud.domain.models.LoginConflictResolveOption
import app.zentalin.cloud.ui.userProfile.LoginNavSource
import app.zentalin.cloud.websocket.WebSocketDelegator
import app.zentalin.common.data.WithTransaction
import app.zentalin.common.data.rest.NetworkException
import app.zentalin.common.data.rest.TokenManager
import app.zentalin.common.domain.notificationcenter.NotificationCenter
import app.zentalin.common.domain.notificationcenter.NotificationMessage
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.main.di.AppModule
import app.zentalin.purchase.verification.domain.ProVerificationRepository
import app.zentalin.user.data.rest.LoginResponse
import app.zentalin.user.domain.UserRepository
import app.zentalin.user.domain.UserService
import app.zentalin.user.domain.models.User
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Receives every collaborator directly, and Factory below wires them from AppModule.
 * showConfirmationMailMessage is read only once to seed the initial state, and null counts as
 * false.
 */
class SharedLoginViewModel(
    private val navSource: LoginNavSource,
    showConfirmationMailMessage: Boolean?,
    private val resources: Resources,
    private val loginService: LoginService,
    private val userService: UserService,
    private val userRepository: UserRepository,
    private val cloudSyncRepository: CloudSyncRepository,
    private val calendarRepository: CalendarRepository,
    private val tokenManager: TokenManager,
    private val deviceRepository: DeviceRepository,
    private val withTransaction: WithTransaction,
    private val proVerificationRepository: ProVerificationRepository,
    private val notificationCenter: NotificationCenter,
    private val syncService: SyncService,
    private val calendarSyncWorker: CalendarSyncWorker,
    private val sharedCalendarSyncWorker: SharedCalendarSyncWorker,
    private val webSocketDelegator: WebSocketDelegator,
    private val prefs: Preferences
) : ViewModel() {

    /**
     * Every handler changes this state through update with copy, so any field a handler does not
     * name keeps its previous value.
     */
    private val _uiState = MutableStateFlow(
        SharedLoginUiState(isConfirmationMailMessageVisible = showConfirmationMailMessage ?: false)
    )
    val uiState = _uiState

    /**
     * With UNLIMITED capacity, trySend in finishLogin is never refused for lack of buffer space.
     * receiveAsFlow delivers each event to only one collector, and it buffers events while no
     * collector is active.
     */
    private val _navEvents = Channel<LoginFlowNavEvent>(Channel.UNLIMITED)
    val navEvent = _navEvents.receiveAsFlow()

    /**
     * Set only by a Success or Conflict result and read by resolveConflict and finishLogin;
     * nothing here resets it to null.
     */
    private var pendingLoginResponse: LoginResponse? = null
    private var pendingNavSource: LoginNavSource? = null
    /**
     * Filled from an email request or a UserNotVerified result, and used as the resend target and
     * the username fallback; a Google request leaves the previous value untouched.
     */
    private var lastAttemptedEmail: String? = null
    /**
     * Copied onto the Device that finishLogin creates.
     */
    private var lastLoginAttemptType: LoginType = LoginType.Email

    /**
     * Simple toggles update state synchronously, while sign-in, resend and conflict resolution
     * each start a coroutine.
     */
    fun handleUiEvent(event: SharedLoginUiEvent) {
        when (event) {
            is SharedLoginUiEvent.PerformSignIn -> performSignIn(event.request)
            is SharedLoginUiEvent.HideResolveConflictDialog -> _uiState.update {
                it.copy(showResolveLoginConflictDialog = false)
            }

            is SharedLoginUiEvent.ResendEmail -> {
                resendVerificationEmail()
            }

            SharedLoginUiEvent.ClearError -> {
                _uiState.update { it.copy(errorMessage = null) }
            }

            is SharedLoginUiEvent.UpdateConfirmationMailMessageVisible -> {
                _uiState.update {
                    it.copy(
                        isConfirmationMailMessageVisible = event.show
                    )
                }
            }

            is SharedLoginUiEvent.UpdatePasswordResetSuccessMessageVisible -> {
                _uiState.update {
                    it.copy(
                        isPasswordResetSuccessMessageVisible = event.show
                    )
                }
            }

            // Runs both steps in one coroutine, so finishLogin starts only after resolveConflict
            // returns success. A failure is only logged here; any message shown to the user is set
            // inside resolveConflict.
            SharedLoginUiEvent.ExecuteResolveConflictAndLogin -> {
                viewModelScope.launch {
                    val result = resolveConflict()
                    if (result.isSuccess) finishLogin()
                    result.exceptionOrNull()?.let { Log.e(it) }
                }
            }

            is SharedLoginUiEvent.UpdateSelectedDataConflict -> {
                _uiState.update { it.copy(selectedConflictResolveOption = event.option) }
            }

            is SharedLoginUiEvent.UpdateShowConflictConfirmResolveDialog -> {
                _uiState.update { it.copy(showResolveLoginConflictConfirmDialog = event.show) }
            }

            is SharedLoginUiEvent.UpdateShowResendMessage -> {
                _uiState.update { it.copy(showResendMessage = event.show) }
            }
        }
    }

    /**
     * The loading guard drops overlapping requests. For example, on a double tap the first event
     * sets loading to true synchronously, so the second event returns at the guard.
     */
    fun performSignIn(request: SignInRequest) {
        if (_uiState.value.loading) return

        // Clears conflict data left from an earlier attempt and resets the option, so a new
        // conflict dialog opens with Merge preselected.
        _uiState.update {
            it.copy(
                loading = true,
                localData = null,
                cloudData = null,
                selectedConflictResolveOption = LoginConflictResolveOption.Merge
            )
        }
        // finishLogin reads this to choose whether to post a notification and which nav event to
        // send.
        pendingNavSource = navSource

        // The when covers both SignInRequest kinds, and only the Email branch records the address.
        lastLoginAttemptType = when (request) {
            is SignInRequest.Email -> {
                lastAttemptedEmail = request.email
                LoginType.Email
            }

            is SignInRequest.Google -> LoginType.Google
        }

        viewModelScope.launch {
            val result = loginService.signIn(
                request = request,
                isReauthenticate = navSource is LoginNavSource.ReAuthenticate
            )
            handleSignInResult(result)
        }
    }

    /**
     * Only Success goes straight on to finishLogin; Conflict waits for the user's choice through
     * ExecuteResolveConflictAndLogin.
     */
    private fun handleSignInResult(result: SignInResult) {
        when (result) {
            is SignInResult.Success -> {
                pendingLoginResponse = result.response
                // loading stays true here until finishLogin clears it at the end.
                viewModelScope.launch { finishLogin() }
            }

            is SignInResult.Conflict -> {
                pendingLoginResponse = result.response
                _uiState.update {
                    it.copy(
                        loading = false,
                        localData = result.localData,
                        cloudData = result.cloudData,
                        showResolveLoginConflictDialog = true
                    )
                }
            }

            is SignInResult.UserNotVerified -> {
                _uiState.update { it.copy(loading = false) }
                lastAttemptedEmail = result.email
                // The email is wrapped in line breaks so it sits on its own line inside the
                // formatted text.
                val baseMessage = resources.getString(
                    R.string.confirmation_error_0,
                    "\n${result.email}\n"
                )
                // On the first unverified attempt the user gets a resend prompt. After a
                // successful resend sets didResendEmail, an unverified attempt shows an error
                // instead. For example: prompt, resend, then sign in again unverified gives
                // errorMessage ending with confirmation_error_2.
                val didResend = _uiState.value.didResendEmail
                if (!didResend) {
                    _uiState.update { current ->
                        current.copy(
                            resendMessage = "$baseMessage\n\n${resources.getString(R.string.confirmation_error_1)}",
                            showResendMessage = true,
                            errorMessage = null
                        )
                    }
                } else {
                    _uiState.update { current ->
                        current.copy(
                            errorMessage = "$baseMessage\n\n${resources.getString(R.string.confirmation_error_2)}"
                        )
                    }
                }
            }

            is SignInResult.Error -> {
                _uiState.update { it.copy(loading = false, errorMessage = result.message) }
            }

            is SignInResult.Cancelled -> {
                // Cancellation clears any earlier error instead of showing a new one.
                _uiState.update { it.copy(loading = false, errorMessage = null) }
            }
        }
    }

    /**
     * Applies the chosen option before login finishes. It returns failure without touching state
     * when no response is pending. For KeepLocal it also returns failure on NetworkException,
     * after clearing loading and setting errorMessage.
     */
    private suspend fun resolveConflict(): Result<Unit> {
        val loginResponse = pendingLoginResponse ?: return Result.failure(Exception())

        _uiState.update { it.copy(loading = true) }

        when (_uiState.value.selectedConflictResolveOption) {
            // The cloud copy is deleted first. Only NetworkException is caught, so other
            // exceptions reach the launching coroutine.
            LoginConflictResolveOption.KeepLocal -> {
                try {
                    userService.deleteCloudData(loginResponse)
                    cloudSyncRepository.markDataAsPotentiallyOnServer()
                    cloudSyncRepository.prepareDefaultCalendarsForLogin("?", false)
                    cloudSyncRepository.prepareNonDefaultCalendarsForLogin("?", false)
                } catch (e: NetworkException) {
                    // Uses the generic cloud error text when the exception has no localized
                    // message.
                    val message = e.localizedMessage ?: resources.getString(R.string.cloud_error)
                    _uiState.update { it.copy(loading = false, errorMessage = message) }
                    return Result.failure(e)
                }
            }

            // Only the default calendars are prepared here, with true as the second argument.
            LoginConflictResolveOption.KeepCloud -> {
                cloudSyncRepository.deleteLocalData()
                cloudSyncRepository.prepareDefaultCalendarsForLogin("1", true)
            }

            LoginConflictResolveOption.Merge -> {
                cloudSyncRepository.markDataAsPotentiallyOnServer()
                val cals = calendarRepository.getCalendars()
                    .filter { it.isDefault() }
                // all returns true on an empty list, so having no default calendars also counts as
                // unedited. For example, two defaults with 0.0 and 3.0 give false, so "?" and
                // false are passed.
                val areLocalCalendarsUnedited = cals.all { it.localLastModified == 0.0 }
                cloudSyncRepository.prepareDefaultCalendarsForLogin(
                    if (areLocalCalendarsUnedited) "1" else "?",
                    areLocalCalendarsUnedited
                )
                cloudSyncRepository.prepareNonDefaultCalendarsForLogin("?", false)
            }

            // No option chosen: nothing to prepare.
            null -> Unit
        }

        // Assigned on every path that reaches here, so a KeepLocal, KeepCloud or null choice
        // resets a true value left by an earlier merge.
        syncService.didMergeOnLogin = _uiState.value.selectedConflictResolveOption == LoginConflictResolveOption.Merge
        return Result.success(Unit)
    }

    /**
     * Returns silently when no response is pending. Otherwise it runs these steps in order: save
     * tokens, create user and device, link the purchase, request syncs and the live query, then
     * reset state and navigate.
     */
    private suspend fun finishLogin() {
        val loginResponse = pendingLoginResponse ?: return
        _uiState.update { it.copy(loading = true) }

        // Save tokens and user info
        tokenManager.saveUserAndTokens(
            loginResponse.userId,
            loginResponse.deviceId,
            loginResponse.accessToken,
            loginResponse.refreshToken,
            loginResponse.accessExpiresIn
        )

        // The username falls back to the last attempted email, then to an empty string. An empty
        // string results, for example, from a Google sign-in whose response has no username and
        // that had no earlier email attempt.
        val user = User(
            userId = loginResponse.userId,
            username = loginResponse.username ?: lastAttemptedEmail ?: "",
            firstName = loginResponse.firstName,
            lastName = loginResponse.lastName,
            country = loginResponse.country,
            hasPro = loginResponse.hasPro
        )

        // deviceId is a new random UUID for each login, separate from the loginResponse.deviceId
        // saved with the tokens. An empty stored profession becomes null.
        val device = Device(
            deviceId = UUID.randomUUID().toString(),
            pushToken = prefs.pushToken,
            locale = Locale.getDefault().toString(),
            appVersion = "26241",
            sharedCalendarSelection = emptyList(),
            loginType = lastLoginAttemptType,
            profession = prefs.userProfession.ifEmpty { null }
        )

        withTransaction {
            userRepository.createUser(user)
            deviceRepository.createDevice(device)
        }

        // Only the Default entry point posts CloudSyncActivated.
        if (pendingNavSource == LoginNavSource.Default) {
            notificationCenter.post(NotificationMessage.CloudSyncActivated)
        }
        proVerificationRepository.linkAccountToPurchaseOnLogin()

        // Launched in GlobalScope, so clearing this ViewModel does not cancel the refresh, and the
        // rest of login does not wait for it.
        GlobalScope.launch { proVerificationRepository.updateProStatus(true) }
        calendarSyncWorker.requestBlockingPushAndPull()
        sharedCalendarSyncWorker.requestBlockingPull(null)
        webSocketDelegator.registerLiveQuery()

        // Resets conflict data and the option to the same values performSignIn starts from.
        _uiState.update {
            it.copy(
                loading = false,
                localData = null,
                cloudData = null,
                selectedConflictResolveOption = LoginConflictResolveOption.Merge
            )
        }

        // ReAuthenticate closes the activity; any other source, including null, pops back to the
        // root.
        val navEvent = when (pendingNavSource) {
            is LoginNavSource.ReAuthenticate -> LoginFlowNavEvent.CloseActivity
            else -> LoginFlowNavEvent.PopBackToRoot
        }
        _navEvents.trySend(navEvent)
    }

    private fun resendVerificationEmail() {
        // The prompt is hidden even when no email is known and the method returns early.
        _uiState.update { it.copy(showResendMessage = false) }
        val email = lastAttemptedEmail ?: return

        viewModelScope.launch {
            try {
                userService.resendVerificationEmail(email)
                _uiState.update {
                    it.copy(
                        didResendEmail = true,
                        isConfirmationMailMessageVisible = true
                    )
                }
            } catch (e: Exception) {
                // Shows the exception's message, or the literal "Error" when there is none.
                // didResendEmail stays false, so the next unverified attempt offers the prompt
                // again.
                _uiState.update { it.copy(errorMessage = e.message ?: "Error") }
            }
        }
    }

    /**
     * navSource and showConfirmationMailMessage are the only values supplied per screen;
     * everything else comes from AppModule's submodules.
     */
    class Factory(private val appModule: AppModule) {
        fun create(
            navSource: LoginNavSource,
            showConfirmationMailMessage: Boolean?
        ) =
            SharedLoginViewModel(
                navSource = navSource,
                showConfirmationMailMessage = showConfirmationMailMessage,
                resources = appModule.context.resources,
                loginService = appModule.userModule.loginService,
                userService = appModule.userModule.userService,
                userRepository = appModule.userModule.userRepository,
                cloudSyncRepository = appModule.cloudSyncModule.cloudSyncRepository,
                calendarRepository = appModule.calendarModule.calendarRepository,
                tokenManager = appModule.userModule.tokenManager,
                deviceRepository = appModule.deviceModule.deviceRepository,
                withTransaction = appModule.withTransaction,
                proVerificationRepository = appModule.proVerificationModule.repository,
                notificationCenter = appModule.notificationCenter,
                syncService = appModule.cloudSyncModule.syncService,
                calendarSyncWorker = appModule.cloudSyncModule.calendarSyncWorker,
                sharedCalendarSyncWorker = appModule.cloudSyncModule.sharedCalendarSyncWorker,
                webSocketDelegator = appModule.cloudSyncModule.webSocketDelegator,
                prefs = appModule.preferences
            )
    }
}
