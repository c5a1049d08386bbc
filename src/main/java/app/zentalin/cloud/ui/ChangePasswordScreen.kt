/*
 * Serializable data holder carrying one username, which may be null.
 */
package app.zentalin.cloud.ui

import kotlinx.serialization.Serializable

@Serializable
data class ChangePasswordScreen(
    val username: String?,
)
