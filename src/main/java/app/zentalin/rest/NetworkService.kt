/*
 * Wraps every cloud API call in one suspend method that checks connectivity, runs the Retrofit
 * call and turns any failure into an app exception with a localized message. Each public method
 * passes a lambda to executeRequest, whose lambda first calls networkService(); that checks the
 * reachability flag and builds the Retrofit interface. Successful responses are unwrapped by
 * handleResponse, error responses are mapped by handleErrorResponse, and other exceptions are
 * mapped by handleException. The reachability flag is shared between the connectivity callback and
 * every request.
 */
package app.zentalin.rest

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import app.zentalin.R
import app.zentalin.cloud.ServerUriProvider
import app.zentalin.devtools.DevSettingsPreferences
import app.zentalin.util.Log
import com.google.gson.Gson
import java.net.ConnectException
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.Response

// singleton
// wraps all network calls to cloud services for convenient calling and error handling
class NetworkService private constructor(val context: Context) {

    /**
     * Built once per instance from the developer settings and passed to every client lookup in
     * networkService().
     */
    private val serverUriProvider = ServerUriProvider(DevSettingsPreferences.get(context))

    // keep track of network availability
    // assume initially that the network is available
    @Volatile
    var isNetworkReachable: Boolean = true

    /**
     * The callback is registered once, for the life of the singleton, with a default
     * NetworkRequest.
     */
    init {
        // observe network changes
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkRequest = NetworkRequest.Builder().build()
        connectivityManager.registerNetworkCallback(networkRequest, object : ConnectivityManager.NetworkCallback() {
            // Networks are tracked individually because several can be up at once. If Wi-Fi and
            // cellular are both available and Wi-Fi is lost, the set still holds cellular, so the
            // flag stays true.
            private val availableNetworks = mutableSetOf<Network>()

            override fun onAvailable(network: Network) {
                availableNetworks.add(network)
                isNetworkReachable = true
            }

            override fun onLost(network: Network) {
                availableNetworks.remove(network)
                isNetworkReachable = availableNetworks.isNotEmpty()
            }
        })
    }

    suspend fun parseTokenExchange(
        parseSessionToken: String,
        parseInstallationId: String,
        parseTokenExchangeRequest: ParseTokenExchangeRequest
    ) = executeRequest { networkService().parseTokenExchange(parseSessionToken, parseInstallationId, parseTokenExchangeRequest) }

    suspend fun updateName(updateNameRequest: UpdateNameRequest) = executeRequest { networkService().updateName(updateNameRequest) }

    suspend fun updateUsername(updateUsernameRequest: UpdateUsernameRequest) = executeRequest { networkService().updateUsername(updateUsernameRequest) }

    suspend fun getUser(): UserResponse = executeRequest { networkService().getUser() }

    suspend fun createAccount(createAccountRequest: CreateAccountRequest) = executeRequest { networkService().createAccount(createAccountRequest) }

    suspend fun login(loginRequest: LoginRequest) = executeRequest { networkService().login(loginRequest) }

    suspend fun forgotPassword(request: ForgotPasswordRequest) = executeRequest { networkService().forgotPassword(request) }

    suspend fun resendVerificationEmail(request: ResendVerificationEmailRequest) = executeRequest { networkService().resendVerificationEmail(request) }

    suspend fun logout() = executeRequest { networkService().logout() }

    suspend fun hasCloudData(accessToken: String, deviceId: String, userId: String): HasCloudDataResponse {
        // The token gets the Bearer prefix here, and userId is passed before deviceId, the reverse
        // of this method's own parameter order.
        return executeRequest { networkService().hasCloudData("Bearer $accessToken", userId, deviceId) }
    }

    suspend fun deleteAccount() = executeRequest { networkService().deleteAccount() }

    suspend fun updateDevice(request: UpdateDeviceRequest) = executeRequest { networkService().updateDevice(request) }

    suspend fun updatePassword(request: UpdatePasswordRequest) = executeRequest { networkService().updatePassword(request) }

    suspend fun sync(request: SyncRequest) = executeRequest { networkService().sync(request) }

    suspend fun crud(request: CrudRequest) = executeRequest { networkService().crud(request) }

    @Throws(NetworkException::class)
    private suspend fun <T> executeRequest(request: suspend () -> Response<T>): T {
        // call http request
        try {
            val response = request.invoke()
            return handleResponse(response)
        } catch (e: CancellationException) {
            // Rethrown unchanged so that coroutine cancellation still propagates instead of being
            // turned into a NetworkException below.
            throw e
        } catch (e: Exception) {
            Log.e("NetworkService executeRequest error: ${e.message}", e)
            // Exceptions raised by checkConnection and handleResponse also land here, so apart from
            // cancellation callers only ever receive what handleException produces.
            throw handleException(e, context)
        }
    }

    private fun <T> handleResponse(response: Response<T>): T {
        // handle server response
        if (!response.isSuccessful) {
            throw handleErrorResponse(response, context)
        } else {
            val body = response.body()
            // A successful response with no body, such as a 204, is reported as the generic cloud
            // error rather than returning null.
            if (body == null) {
                val errorText = context.getString(R.string.cloud_error)
                throw(NetworkException(errorText))
            } else {
                return body
            }
        }
    }

    private fun networkService(): NetworkServiceInterface {
        checkConnection()
        // A new interface proxy is created on each call, after the reachability check has passed.
        return RetrofitClient.getClient(context, serverUriProvider).create(NetworkServiceInterface::class.java)
    }

    @Throws(NetworkException::class)
    private fun checkConnection() {
        if (!isNetworkReachable) {
            throw NetworkException(context.getString(R.string.error_no_connection))
        }
    }

    private fun <T> handleErrorResponse(response: Response<T>, context: Context): Exception {

        var errorMessage = context.getString(R.string.cloud_error)
        var errorCode = "cloud_error"    // fallback code if response can't be parsed

        // Bodies are parsed only for status codes below 500. A 503 therefore keeps the fallback
        // message and code and ends up as a NetworkException.
        if (response.errorBody() != null && response.code() < 500) {
            // parse response containing error message
            try {
                val errorResponse = Gson().fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java)
                errorMessage = errorResponse.message
                errorCode = errorResponse.code
            } catch (e: Exception) {
                // A body that cannot be parsed is only logged, and the fallback message and code
                // are kept.
                Log.w(e.message.toString())
            }
        }

        // For example, a 401 whose body carries code "unauthorized" becomes
        // AuthenticationFailedException, and the server message is dropped. Any unknown code
        // becomes a NetworkException with the server message.
        return when (errorCode) {
            "email.not.verified" -> UserNotVerifiedException(errorMessage)
            "username.exists" -> UsernameExistsException(errorMessage)
            "unauthorized" -> AuthenticationFailedException()
            else -> NetworkException(errorMessage)
        }
    }

    private fun handleException(e: Exception, context: Context): Exception {
        // A NetworkException is thrown directly from here, so messages already set by
        // checkConnection or handleErrorResponse reach the caller unchanged.
        return if (e is NetworkException) {
            throw e
        } else if (e is ConnectException) {
            // A refused connection is reported with the same no-connection text that
            // checkConnection uses.
            NetworkException(context.getString(R.string.error_no_connection))
        } else {
            NetworkException(context.getString(R.string.cloud_error))
        }
    }

    companion object {

        /**
         * Only the application context is stored (see getInstance), so the static reference never
         * holds an Activity.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: NetworkService? = null

        /**
         * Double-checked locking: the volatile read avoids locking once the instance exists, and
         * the second check inside synchronized stops two threads from both constructing it.
         */
        fun getInstance(context: Context) =
            instance ?: synchronized(this) {
                instance ?: NetworkService(context.applicationContext).also { instance = it }
            }
    }
}
