/*
 * Sign-in choices: email with a password, or Google sign-in started from an Activity.
 */
package app.zentalin.cloud.domain

import android.app.Activity

sealed interface SignInRequest {
    data class Email(
        val email: String,
        val password: String,
    ) : SignInRequest

    data class Google(
        val activity: Activity,
    ) : SignInRequest
}
