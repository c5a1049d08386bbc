/*
 * Carries out account actions for the user by pairing REST calls with local calendar, sync, token
 * and user state. Most methods build a request object and pass it to NetworkService. The
 * cloud-data check and delete call SyncApi directly, with a bearer header built from a
 * LoginResponse's access token rather than from TokenManager. Account deletion and logout close
 * the live-query websocket before calling the server, while updatePassword and updateUser write
 * what the server returns into local storage.
 */
package app.zentalin.user.domain

import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.cloud.data.rest.SyncApi
import app.zentalin.cloud.domain.CloudSyncRepository
import app.zentalin.cloud.domain.models.LoginConflictData
import app.zentalin.cloud.websocket.WebSocketDelegator
import app.zentalin.common.data.rest.CreateAccountRequest
import app.zentalin.common.data.rest.ForgotPasswordRequest
import app.zentalin.common.data.rest.NetworkService
import app.zentalin.common.data.rest.ResendVerificationEmailRequest
import app.zentalin.common.data.rest.TokenManager
import app.zentalin.common.data.rest.UpdateNameRequest
import app.zentalin.common.data.rest.UpdatePasswordRequest
import app.zentalin.common.data.rest.UpdateUsernameRequest
import app.zentalin.common.extensions.zentalinLocale
import app.zentalin.common.utils.Log
import app.zentalin.user.data.rest.LoginResponse

import java.util.Locale

class UserService(
    private val networkService: NetworkService,
    private val cloudSyncRepository: CloudSyncRepository,
    private val userRepository: UserRepository,
    private val calendarRepository: CalendarRepository,
    private val webSocketDelegator: WebSocketDelegator,
    private val tokenManager: TokenManager,
    private val syncApi: SyncApi,
) {
    /**
     * The header comes from the given login response, and the result is mapped into
     * LoginConflictData, where a null username becomes an empty identifier.
     */
    suspend fun checkCloudData(loginResponse: LoginResponse): LoginConflictData {
        val auth = "Bearer ${loginResponse.accessToken}"
        val syncData = syncApi.checkCloudData(auth, loginResponse.userId, loginResponse.deviceId)
        return LoginConflictData(
            hasData = syncData.hasCloudData,
            identifier = loginResponse.username ?: "",
            eventCount = syncData.eventCount,
            lastModified = syncData.lastModified,
        )
    }

    suspend fun createAccount(
        username: String,
        password: String,
        firstName: String,
        lastName: String,
    ) {
        // The local default calendars are read so that their names and colours go with the
        // sign-up; if either calendar is missing, its name and colour are sent as null.
        val eventsCalendar = calendarRepository.getCalendar(Calendar.DefaultEventCalendarId)
        val jobsCalendar = calendarRepository.getCalendar(Calendar.DefaultJobCalendarId)
        val request = CreateAccountRequest(
            username = username,
            password = password,
            firstName = firstName,
            lastName = lastName,
            locale = Locale.getDefault().zentalinLocale(),
            defaultJobCalendarName = jobsCalendar?.name,
            defaultJobCalendarColor = jobsCalendar?.color,
            defaultEventCalendarName = eventsCalendar?.name,
            defaultEventCalendarColor = eventsCalendar?.color,
        )
        networkService.createAccount(request)
    }

    /**
     * The websocket is disconnected first, and local data is wiped only after the server deletion
     * returns, so if deleteAccount throws, local data is kept.
     */
    suspend fun deleteAccount() {
        webSocketDelegator.disconnectLiveQuery()
        networkService.deleteAccount()
        cloudSyncRepository.deleteLocalData()
    }

    suspend fun deleteCloudData(loginResponse: LoginResponse) {
        // This builds the same bearer header as checkCloudData, from the passed response and not
        // from stored tokens.
        val auth = "Bearer ${loginResponse.accessToken}"
        syncApi.deleteCloudData(auth, loginResponse.userId, loginResponse.deviceId)
    }

    suspend fun forgotPassword(username: String) {
        val request = ForgotPasswordRequest(username = username)
        networkService.forgotPassword(request)
    }

    suspend fun logout() {
        // Only the live query and the server session are ended here; no local data is cleared.
        webSocketDelegator.disconnectLiveQuery()
        networkService.logout()
    }

    suspend fun resendVerificationEmail(username: String) {
        val request = ResendVerificationEmailRequest(username = username)
        networkService.resendVerificationEmail(request)
    }

    suspend fun updateName(
        firstName: String?,
        lastName: String?,
    ) {
        // Either name may be null and is passed through to the request as given.
        val request = UpdateNameRequest(firstName, lastName)
        networkService.updateName(request)
    }

    suspend fun updatePassword(
        currentPassword: String,
        newPassword: String,
    ) {
        val request = UpdatePasswordRequest(currentPassword, newPassword)
        val response = networkService.updatePassword(request)
        // The tokens and expiry from the response are saved through TokenManager; if
        // updatePassword throws, nothing is saved.
        tokenManager.saveTokens(response.accessToken, response.refreshToken, response.accessExpiresIn)
    }

    suspend fun updateUser() {
        // Without a local account this returns at once and makes no server request.
        if (!userRepository.hasAccount()) {
            return
        }
        // A failed fetch is logged and swallowed, so callers never see the error and the local
        // user record stays as it was.
        val user = try {
            networkService.getUser()
        } catch (e: Exception) {
            Log.e("Error updating user", e)
            return
        }
        // The country is always written as null, whatever was stored before.
        userRepository.updateUser(
            firstName = user.firstName,
            lastName = user.lastName,
            username = user.username,
            country = null,
            hasPro = user.hasPro,
        )
    }

    suspend fun updateUsername(
        password: String,
        newUsername: String,
    ) {
        // The new username goes first and the password second, in the positional order that
        // UpdateUsernameRequest takes them, which is the reverse of this method's parameters.
        val request = UpdateUsernameRequest(newUsername, password)
        networkService.updateUsername(request)
    }
}
