/*
 * Serializable data holder for one nullable username; null means none was given.
 */
package app.zentalin.cloud.ui

import kotlinx.serialization.Serializable

@Serializable
data class ForgotPasswordScreen(
    val username: String?,
)
