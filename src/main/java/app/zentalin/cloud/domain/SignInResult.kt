/*
 * Closed set of sign-in outcomes, so a `when` over it must cover all five cases.
 */
package app.zentalin.cloud.domain

import app.zentalin.cloud.domain.models.LoginConflictData
import app.zentalin.user.data.rest.LoginResponse

sealed interface SignInResult {
    data class Success(val response: LoginResponse) : SignInResult
    /**
     * Holds the login response together with the local and cloud conflict data and an email for
     * display.
     */
    data class Conflict(
        val response: LoginResponse,
        val emailForDisplay: String,
        val localData: LoginConflictData,
        val cloudData: LoginConflictData
    ) : SignInResult
    data class UserNotVerified(val email: String) : SignInResult
    data class Error(val message: String) : SignInResult
    data object Cancelled : SignInResult
}
