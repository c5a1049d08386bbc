package app.zentalin.cloud.ui

import kotlinx.serialization.Serializable

/**
 * All arguments are optional; a null showMailMessage shows no mail message.
 */
@Serializable
data class LoginScreen(
    val username: String? = null,
    val password: String? = null,
    val showMailMessage: Boolean? = null
)
