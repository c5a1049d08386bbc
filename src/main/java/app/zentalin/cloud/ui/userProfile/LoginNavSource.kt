/*
 * Tells how the login screen was reached; re-authentication carries the username.
 */
package app.zentalin.cloud.ui.userProfile

sealed interface LoginNavSource {
    data object Default : LoginNavSource

    data object Invites : LoginNavSource

    data class ReAuthenticate(val username: String) : LoginNavSource
}
