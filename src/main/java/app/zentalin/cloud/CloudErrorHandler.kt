/*
 * Turns a network error into a broadcast: only an authentication failure sends the
 * cloud-authentication-failed intent, and any other error is ignored.
 */
package app.zentalin.cloud

import android.content.Context
import android.content.Intent

import app.zentalin.common.data.rest.NetworkException
import app.zentalin.common.utils.Constants
import app.zentalin.user.data.rest.AuthenticationFailedException

fun Context.handleNetworkError(error: NetworkException) {
    when(error) {
        is AuthenticationFailedException -> {
            sendBroadcast(Intent(Constants.CLOUD_AUTHENTICATION_FAILED))
        }
    }
}
