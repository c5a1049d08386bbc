/*
 * Serializable value holding a single nullable username; as a data class, its equality and copy
 * cover that field.
 */
package app.zentalin.ui.cloud

import kotlinx.serialization.Serializable

@Serializable
data class ChangePasswordScreen(
    val username: String?
)
