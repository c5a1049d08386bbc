/*
 * Drives a login screen: Compose state holds the credentials, the error text and which dialogs are
 * visible, while coroutines call the cloud service and update that state. login() sends the
 * request, decides whether existing local data must be replaced or reused, and stores the response
 * and parameters in the finishLogin fields. finishLogin() reads those fields to save tokens, write
 * sync info, link purchases and emit a navigation event. It runs straight away unless login()
 * raised the delete-local-data prompt, in which case it only runs once called again with the
 * user's choice. Navigation goes out through a buffered channel exposed as a Flow.
 */
package app.zentalin.ui.cloud.userProfile

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.R
import app.zentalin.cloud.SpringCloudService
import app.zentalin.cloud.SpringWebSocketClient
import app.zentalin.cloud.SyncStatus
import app.zentalin.di.AppModule
import app.zentalin.purchases.verification.domain.ProVerificationRepository
import app.zentalin.purchases.verification.domain.VerifyPurchaseTokenResult
import app.zentalin.rest.LoginResponse
import app.zentalin.rest.NetworkException
import app.zentalin.rest.TokenManager
import app.zentalin.rest.UserNotVerifiedException
import app.zentalin.zentalinDeviceName
import app.zentalin.zentalinLocale
import app.zentalin.zentalinVersionCode
import app.zentalin.ui.messagebus.NotificationCenter
import app.zentalin.ui.messagebus.NotificationMessage
import app.zentalin.util.Preferences
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.time.Duration.Companion.milliseconds

/**
 * Null username, password or confirmation flag become an empty string or false in the initial
 * state; isReauthenticate skips the local-data check in login() and picks which navigation event
 * finishLogin() sends.
 */
class LoginViewModel(
    private val proVerificationRepository: ProVerificationRepository,
    private val notificationCenter: NotificationCenter,
    username: String?,
    password: String?,
    isConfirmationMailMessageVisible: Boolean?,
    private val isReauthenticate: Boolean,
) : ViewModel() {

    // state
    var isPasswordResetSuccessMessageVisible by mutableStateOf(false)
    var isConfirmationMailMessageVisible by mutableStateOf(isConfirmationMailMessageVisible ?: false)
    var errorMessage by mutableStateOf("")
    /**
     * Only changed through updateUsername(); the same holds for password through updatePassword().
     */
    var username by mutableStateOf(username ?: "")
        private set
    var password by mutableStateOf(password ?: "")
        private set
    var loading by mutableStateOf(false)
    var isErrorVisible by mutableStateOf(false)
    var showResendMessage by mutableStateOf(false)
    var showDeleteLocalDataMessage by mutableStateOf(false)
    var showDeleteLocalDataConfirmationMessage by mutableStateOf(false)
    var resendMessage by mutableStateOf("")

    /**
     * All null until a successful login() sets them; finishLogin() dereferences every one except
     * the push token with !!, so calling it earlier throws.
     */
    private var finishLoginResponse: LoginResponse? = null
    private var finishLoginUsername: String? = null
    private var finishLoginLocale: String? = null
    private var finishLoginVersionCode: String? = null
    private var finishLoginPushToken: String? = null
    private var finishLoginUpdateUser: Boolean = false

    /**
     * Unlimited capacity means trySend never fails for lack of room; receiveAsFlow hands each
     * event to a single collector.
     */
    private val _navEventChannel = Channel<NavigationEvent>(Channel.UNLIMITED)
    val navEvent: Flow<NavigationEvent> = _navEventChannel.receiveAsFlow()

    /**
     * Once true, a further UserNotVerifiedException shows an extra hint in errorMessage instead of
     * offering another resend.
     */
    var didResendEmail = false

    fun isReauthenticate() = isReauthenticate

    fun login(context: Context) {

        // state
        if (loading) return
        // Guards against a second tap while a request is running; it is reset at the end of this
        // coroutine or, on the direct finish path, by finishLogin().
        loading = true

        viewModelScope.launch {
            try {

                // variables
                val versionCode = zentalinVersionCode(context)
                val deviceName = zentalinDeviceName(context)
                val locale = Locale.getDefault()
                val stringLocale = zentalinLocale(locale)
                val pushToken = Preferences.get(context).pushToken

                // login: request
                val response = SpringCloudService.get(context).login(
                    username = username,
                    password = password,
                    locale = stringLocale,
                    version = versionCode,
                    deviceName = deviceName,
                    pushToken = pushToken)

                // login: check if the user is switching accounts or credentials have changed for the same user
                val loginUserId = response.userId
                // For example, local "a" and login "a" gives true, so finishLogin updates the
                // existing sync info; local "a" and login "b" deletes local data and gives false,
                // so new sync info is created; a null or blank local id also gives false.
                val localUserId = SpringCloudService.get(context).userId
                val updateUser = if (!localUserId.isNullOrBlank()) {
                    // delete local data if the userId changes
                    if (localUserId == loginUserId) true else {
                        SpringCloudService.get(context).deleteLocalData()
                        false
                    }
                } else {
                    // no account configured locally yet
                    false
                }

                // login: ask for local data reset
                if (!isReauthenticate()) {
                    // A true result shows the prompt and leaves the choice to the user; false
                    // clears only the local reports data.
                    val shouldDelete = SpringCloudService.get(context).checkLocalAndCloudData(loginResponse = response)
                    if (shouldDelete) {
                        showDeleteLocalDataMessage = true
                    } else {
                        SpringCloudService.get(context).deleteLocalReportsData()
                    }
                }

                // login: save credentials and prepare finishLogin()
                finishLoginResponse = response
                finishLoginUsername = username
                finishLoginLocale = stringLocale
                finishLoginVersionCode = versionCode
                finishLoginPushToken = pushToken
                finishLoginUpdateUser = updateUser

                // login: finish login if no local data reset should happen
                if (!showDeleteLocalDataMessage) {
                    finishLogin(context = context, deleteLocalData = false)
                    return@launch
                }

            } catch (e: Exception) {
                when (e) {

                    // error: show email confirmation message
                    is UserNotVerifiedException -> {
                        // The %s placeholder becomes the username set on its own line.
                        errorMessage = context.getString(R.string.confirmation_error_0).replace("%s", "\n$username\n")
                        // On the first failure the text moves to resendMessage and errorMessage is
                        // cleared, so only the resend prompt appears; after a resend it stays in
                        // errorMessage with the extra hint.
                        if (!didResendEmail) {
                            showResendMessage = true
                            resendMessage = "$errorMessage\n\n" + context.getString(R.string.confirmation_error_1)
                            errorMessage = ""
                        } else {
                            errorMessage = "$errorMessage\n\n" + context.getString(R.string.confirmation_error_2)
                        }
                    }

                    // error: network
                    is NetworkException -> {
                        errorMessage = e.localizedMessage
                    }

                    else -> {
                        // Any other exception is rethrown out of the coroutine, skipping the state
                        // updates below.
                        throw e
                    }
                }

                // error finish
                if (!showResendMessage) {
                    isErrorVisible = true
                }
            }

            // state
            loading = false
        }
    }

    fun finishLogin(context: Context, deleteLocalData: Boolean) {
        // Set before launching, so the UI shows progress before the coroutine starts.
        loading = true
        viewModelScope.launch {

            // confirm delete local data
            if (showDeleteLocalDataConfirmationMessage) {
                showDeleteLocalDataConfirmationMessage = false
                delay(300.milliseconds)
            }
            // True only when the user chose to wipe local data from the prompt.
            if (deleteLocalData) SpringCloudService.get(context).deleteLocalData()

            // cloud service
            val response = finishLoginResponse!!
            val email = finishLoginUsername!!
            val stringLocale = finishLoginLocale!!
            val versionCode = finishLoginVersionCode!!
            val pushToken = finishLoginPushToken

            // login: save user and tokens
            val tokenManager = TokenManager(context)
            // Tokens are saved before the sync info and purchase calls, which run afterwards in
            // this coroutine.
            tokenManager.saveUserAndTokens(
                userId = response.userId,
                deviceId = response.deviceId,
                accessToken = response.accessToken,
                refreshToken = response.refreshToken,
                accessExpiresIn = response.accessExpiresIn,
            )

            // set syncInfo
            if (finishLoginUpdateUser == true) {
                SpringCloudService.get(context).updateSyncInfo(
                    accountFirstName = response.firstName,
                    accountLastName = response.lastName,
                    deviceId = response.deviceId,
                    pushToken = pushToken,
                    language = stringLocale,
                    version = versionCode,
                    accountEmail = email,
                    hasPro = response.hasPro,
                    status = SyncStatus.active,
                )
            } else {
                SpringCloudService.get(context).createSyncInfo(
                    loginResponse = response,
                    email = email,
                    language = stringLocale,
                    version = versionCode,
                    pushToken = pushToken,
                    hasPro = response.hasPro,
                )
            }

            // verify purchase when user has a purchase in cloud
            val verificationResult =
                proVerificationRepository.linkAccountToPurchaseOnLogin()
            // A failed result is ignored here; a Valid result that carries a linkedAccount posts a
            // notification naming that account.
            verificationResult.onSuccess { result ->
                (result as? VerifyPurchaseTokenResult.Valid)?.linkedAccount?.let { linkedAccount ->
                    notificationCenter.post(NotificationMessage.PurchaseAlreadyLinked(linkedAccount))
                }
            }

            // Not tied to viewModelScope, so clearing this view model after navigation does not
            // cancel the status update.
            GlobalScope.launch {
                proVerificationRepository.updateProStatus(true)
            }

            // live queries
            SpringWebSocketClient.get(context).registerLiveQuery()

            // navigate back
            if (isReauthenticate()) {
                _navEventChannel.trySend(NavigationEvent.CloseActivity)
            } else {
                _navEventChannel.trySend(NavigationEvent.NavigateToProfileView)
            }
            loading = false
        }
    }

    /**
     * On success it marks didResendEmail and shows the success message flag; on failure it shows
     * the exception message, or its toString when the message is null.
     */
    fun resendVerificationEmail(context: Context) {
        viewModelScope.launch {
            try {
                SpringCloudService.get(context).resendVerificationEmail(username)
                didResendEmail = true
                isPasswordResetSuccessMessageVisible = true
            } catch (e: Exception) {
                errorMessage = e.message ?: e.toString()
                isErrorVisible = true
            }
        }
    }

    // ACTIONS

    fun updateUsername(input: String) {
        username = input
    }

    fun updatePassword(input: String) {
        password = input
    }

    /**
     * Both fields must contain a non-whitespace character; empty or blank input fails.
     */
    fun isInputValid() = username.isNotBlank() && password.isNotBlank()

    fun getDeleteLocalDataMessage(context: Context): String {
        // The username fills the placeholder in the localized message.
        val string = context.getString(R.string.cloud_delete_local_message, username)
        return string
    }

    fun showDeleteLocalDataConfirmationMessage(context: Context) {
        viewModelScope.launch {
            // The confirmation flag is set only after a 400 ms delay, not immediately.
            delay(400.milliseconds)
            showDeleteLocalDataConfirmationMessage = true
        }
    }

    /**
     * Emitted once per completed finishLogin() through navEvent.
     */
    sealed interface NavigationEvent {
        data object CloseActivity : NavigationEvent
        data object NavigateToProfileView : NavigationEvent
    }

    /**
     * Takes the purchase repository and notification center from AppModule, so callers supply only
     * the screen arguments.
     */
    class Factory(
        private val appModule: AppModule,
    ) {
        fun create(
            username: String?,
            password: String?,
            isConfirmationMailMessageVisible: Boolean?,
            isReauthenticate: Boolean,
        ): LoginViewModel {

            return LoginViewModel(
                proVerificationRepository = appModule.proVerificationModule.repository,
                notificationCenter = appModule.notificationCenter,
                username = username,
                password = password,
                isConfirmationMailMessageVisible = isConfirmationMailMessageVisible,
                isReauthenticate = isReauthenticate,
            )
        }
    }
}
