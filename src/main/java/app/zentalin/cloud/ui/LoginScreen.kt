package app.zentalin.cloud.ui

import kotlinx.serialization.Serializable

/**
 * Unlike username and password, showMailMessage has no default, so callers must pass it.
 */
@Serializable
data class LoginScreen(
    val username: String? = null,
    val password: String? = null,
    val showMailMessage: Boolean?
)
