/*
 * Serializable value holding one nullable username; null is a valid value, so readers must handle
 * it.
 */
package app.zentalin.ui.cloud

import kotlinx.serialization.Serializable

@Serializable
data class ForgotPasswordScreen(
    val username: String?
)
