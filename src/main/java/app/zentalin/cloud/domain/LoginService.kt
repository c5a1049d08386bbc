/*
 * Signs a user in either with email and password or with a Google ID token obtained through
 * Credential Manager, and then reconciles local app data with the account that signed in. signIn
 * sends the request to emailSignIn or googleSignIn, which wrap the server's LoginResponse, or any
 * thrown error, in a Result. signIn then folds that Result into a SignInResult. On success it
 * compares the stored local user id with the response: no stored user or the same user leads to a
 * local-versus-cloud data check unless reauthenticating, while a different user causes local data
 * to be deleted. Failures are mapped to result variants by exception type.
 */
package app.zentalin.cloud.domain

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException
import app.zentalin.R
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.cloud.domain.models.LoginConflictData
import app.zentalin.common.data.rest.LoginRequest
import app.zentalin.common.data.rest.NetworkException
import app.zentalin.common.data.rest.NetworkService
import app.zentalin.common.data.rest.SocialLoginRequest
import app.zentalin.common.extensions.zentalinDeviceName
import app.zentalin.common.extensions.zentalinLocale
import app.zentalin.common.extensions.zentalinVersionCode
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.reports.domain.ReportRepository
import app.zentalin.user.data.rest.LoginResponse
import app.zentalin.user.data.rest.UserNotVerifiedException
import app.zentalin.user.domain.UserRepository
import app.zentalin.user.domain.UserService
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.security.SecureRandom
import java.util.Base64
import java.util.Locale

class LoginService(
    private val context: Context,
    private val prefs: Preferences,
    private val networkService: NetworkService,
    private val userRepository: UserRepository,
    private val userService: UserService,
    private val reportRepository: ReportRepository,
    private val cloudSyncRepository: CloudSyncRepository,
    private val calendarRepository: CalendarRepository,
) {
    /**
     * Builds a LoginRequest from the credentials plus device name, locale, app version, push token
     * and install version taken from the context and prefs. Any Throwable from the login call is
     * returned as a failure, so signIn's onFailure branch does all the classification.
     */
    private suspend fun emailSignIn(request: SignInRequest.Email): Result<LoginResponse> {
        val versionCode = context.zentalinVersionCode()
        val deviceName = context.zentalinDeviceName()
        val locale = Locale.getDefault().zentalinLocale()
        val pushToken = prefs.pushToken
        val installId = prefs.installVersionCode.toString()
        val loginRequest = LoginRequest(
            username = request.email,
            password = request.password,
            deviceName = deviceName,
            deviceType = "android",
            locale = locale,
            appVersion = versionCode,
            pushToken = pushToken,
            installAppVersion = installId
        )

        return try {
            Result.success(networkService.login(loginRequest))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * Fills byteLength bytes from the strong SecureRandom instance and encodes them as URL-safe
     * Base64 without padding. With the default of 32 bytes, that is 256 bits, which gives ceil(256
     * / 6) = 43 characters. The result is set as the nonce of the Google ID token request.
     */
    private fun generateSecureRandomNonce(byteLength: Int = 32): String {
        val randomBytes = ByteArray(byteLength)
        SecureRandom.getInstanceStrong().nextBytes(randomBytes)
        return Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes)
    }

    private suspend fun googleSignIn(signInRequest: SignInRequest.Google, isReauthenticate: Boolean): Result<LoginResponse> {
        return try {
            // Turning off the authorized-account filter offers every Google account on the device,
            // not only ones used before. Turning off auto-select means the user must pick an
            // account explicitly.
            val googleIdOption = GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .setAutoSelectEnabled(false)
                .setNonce(generateSecureRandomNonce())
                .build()

            val request: GetCredentialRequest = GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build()

            // Both the manager and the credential call take the activity, because the account
            // picker UI is shown over it.
            val credentialManager = CredentialManager.create(signInRequest.activity)
            val result = credentialManager.getCredential(signInRequest.activity, request)
            // Only a CustomCredential whose type is the Google ID token type is accepted. Any
            // other credential becomes an IllegalArgumentException failure, which signIn turns
            // into an Error carrying that message.
            when (val credential = result.credential) {
                is CustomCredential -> {
                    if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                        // The ID token is sent to the server to authenticate there.
                        val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)

                        val versionCode = context.zentalinVersionCode()
                        val deviceName = context.zentalinDeviceName()
                        val locale = Locale.getDefault().zentalinLocale()
                        val pushToken = prefs.pushToken
                        val installId = prefs.installVersionCode.toString()
                        // The name and color of the default event and job calendars are sent with
                        // the social login. Either lookup may return null, in which case those
                        // fields are sent as null.
                        val calendar = calendarRepository.getCalendar(Calendar.DefaultEventCalendarId)
                        val taskCalendar = calendarRepository.getCalendar(Calendar.DefaultJobCalendarId)
                        val socialLoginRequest = SocialLoginRequest(
                            socialToken = googleIdTokenCredential.idToken,
                            provider = "google",
                            email = googleIdTokenCredential.id,
                            deviceType = "android",
                            deviceName = deviceName,
                            locale = locale,
                            appVersion = versionCode,
                            pushToken = pushToken,
                            signUpDisabled = isReauthenticate,
                            installAppVersion = installId,
                            // calendar and taskCalendar can be null
                            defaultJobCalendarName = taskCalendar?.name,
                            defaultJobCalendarColor = taskCalendar?.color,
                            defaultEventCalendarName = calendar?.name,
                            defaultEventCalendarColor = calendar?.color
                        )
                        // This inner try catches any Throwable from the server call. The outer
                        // catch handles only Exceptions thrown by credential retrieval, such as
                        // cancellation or provider configuration errors.
                        try {
                            Result.success(networkService.socialLogin(socialLoginRequest))
                        } catch (e: Throwable) {
                            Result.failure(e)
                        }
                    } else {
                        // Catch any unrecognized credential type here.
                        Result.failure(IllegalArgumentException("Invalid credential type"))
                    }
                }

                else -> {
                    // Catch any unrecognized credential type here.
                    Result.failure(IllegalArgumentException("Invalid credential type"))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * When isReauthenticate is true, the local and cloud data checks are skipped for the same
     * user, and the Google request disables sign-up.
     */
    suspend fun signIn(request: SignInRequest, isReauthenticate: Boolean): SignInResult {
        val result = when (request) {
            is SignInRequest.Email -> emailSignIn(request)
            is SignInRequest.Google -> googleSignIn(request, isReauthenticate)
        }
        return result.fold(
            onSuccess = { response ->
                val email = response.username ?: (request as SignInRequest.Email).email
                val localUserId = userRepository.getUserId()
                if (localUserId.isNullOrBlank() || localUserId == response.userId) {
                    if (!isReauthenticate) {
                        try {
                            val localData = cloudSyncRepository.checkLocalData()
                            // A Conflict is returned only when both local and cloud data exist.
                            // The caller then receives the response, the email for display, and
                            // the cloud data with its identifier replaced by that email.
                            if (localData.hasData) {
                                val cloudData = userService.checkCloudData(response)
                                if (cloudData.hasData) { // both local and cloud have data
                                    return SignInResult.Conflict(
                                        response = response,
                                        emailForDisplay = email,
                                        localData = localData,
                                        cloudData = cloudData.copy(
                                            identifier = email,
                                        ),
                                    )
                                }
                                // otherwise, when cloudData is empty we've nothing to do, let's just log in.
                            } else { // no local data
                                // With no local data to keep, stored reports are cleared before
                                // continuing with the login.
                                reportRepository.deleteAllReports()
                            }

                            // This runs only when no conflict was returned, either because local
                            // data was absent or because the cloud had none.
                            cloudSyncRepository.prepareDefaultCalendarsForLogin("1", true)
                        } catch (e: NetworkException) {
                            Log.e(e)
                            return SignInResult.Error(e.localizedMessage ?: context.getString(R.string.cloud_error))
                        }
                    }
                    SignInResult.Success(response = response)
                } else { // a different user was signed in before
                    // When a different user was signed in before, local data is wiped without any
                    // conflict check, even while reauthenticating.
                    cloudSyncRepository.deleteLocalData()
                    SignInResult.Success(response = response)
                }
            },
            onFailure = { e ->
                when {
                    // The UserNotVerified result is produced only for email requests, since it
                    // carries the typed email. For a Google request, the same exception falls
                    // through to the generic Error with its message.
                    e is UserNotVerifiedException && request is SignInRequest.Email -> SignInResult.UserNotVerified(request.email)
                    e is NetworkException -> SignInResult.Error(e.localizedMessage ?: context.getString(R.string.cloud_error))
                    // A cancellation yields Cancelled rather than an Error, so no message is
                    // produced.
                    e is GetCredentialCancellationException -> SignInResult.Cancelled
                    // A provider configuration failure shows the generic cloud error string
                    // instead of the exception's own message.
                    e is GetCredentialProviderConfigurationException -> SignInResult.Error(context.getString(R.string.cloud_error))
                    else -> SignInResult.Error(e.message ?: context.getString(R.string.cloud_error))
                }
            },
        )
    }
}
