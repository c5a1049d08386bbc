/*
 * Serializable navigation route carrying an optional username, password and mail-message flag.
 */
package app.zentalin.ui.cloud

import kotlinx.serialization.Serializable

@Serializable
data class LoginScreen(
    val username: String?,
    val password: String?,
    val showMailMessage: Boolean?,
)
