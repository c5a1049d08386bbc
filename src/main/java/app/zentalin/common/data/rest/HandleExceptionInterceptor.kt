/*
 * Turns failed responses and transport errors into typed exceptions with localized messages.
 * Non-2xx responses are mapped by handleErrorResponse from the error code in their JSON body.
 * Every exception raised inside intercept, including those mapped ones, then passes through
 * handleException before leaving the chain.
 */
package app.zentalin.common.data.rest

import android.content.Context

import app.zentalin.R
import app.zentalin.common.utils.Log
import app.zentalin.sharing.data.api.InviteNotFoundException
import app.zentalin.user.data.rest.AuthenticationFailedException
import app.zentalin.user.data.rest.ObjectNotFoundException
import app.zentalin.user.data.rest.UserNotVerifiedException
import app.zentalin.user.data.rest.UsernameExistsException

import com.google.gson.Gson

import java.net.ConnectException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HandleExceptionInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        try {
            val response = chain.proceed(request)
            // The body is closed before throwing because this response is never returned to the
            // caller.
            if (!response.isSuccessful) {
                val error = handleErrorResponse(response, context)
                response.body?.close()
                throw error
            }
            // A successful response with no body counts as a cloud error too.
            if (response.body == null) {
                throw NetworkException(context.getString(R.string.cloud_error))
            }
            return response
        } catch (e: Exception) {
            throw handleException(e, context, request)
        }
    }

    private fun handleErrorResponse(response: Response, context: Context): Exception {
        var message = context.getString(R.string.cloud_error)
        var code = "cloud_error"
        // The body is parsed only below 500, so a 503 always gives NetworkException with the
        // generic cloud message. A parse failure is logged and keeps the defaults.
        if (response.body != null && response.code < 500) {
            try {
                val gson = Gson()
                val errorResponse =
                    gson.fromJson(response.body!!.charStream(), ErrorResponse::class.java)
                message = errorResponse.message
                code = errorResponse.code
            } catch (e: Exception) {
                Log.w("${e.message}")
            }
        }
        // For example, a 401 whose body has code "unauthorized" becomes
        // AuthenticationFailedException. Unknown codes fall through to NetworkException with the
        // server's message.
        if (code == "email.not.verified") {
            return UserNotVerifiedException(message)
        }
        if (code == "username.exists") {
            return UsernameExistsException(message)
        }
        if (code == "unauthorized") {
            return AuthenticationFailedException()
        }
        if (code == "invite.not.found") {
            return InviteNotFoundException(context.getString(R.string.error_invite_not_found))
        }
        if (code == "object.not.found") {
            return ObjectNotFoundException()
        }
        return NetworkException(message)
    }

    private fun handleException(e: Exception, context: Context, req: Request): Exception {
        // NetworkException is rethrown unchanged so it keeps its message. ConnectException means
        // no connection, and anything else becomes a cloud error suffixed with the encoded path.
        if (e is NetworkException) {
            throw e
        }
        if (e is ConnectException) {
            return NetworkException(context.getString(R.string.error_no_connection))
        }
        return NetworkException(context.getString(R.string.cloud_error) + " " + req.url.encodedPath)
    }
}
