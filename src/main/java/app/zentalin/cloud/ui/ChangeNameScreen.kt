/*
 * Serializable holder for a first and last name, either possibly null.
 */
package app.zentalin.cloud.ui

import kotlinx.serialization.Serializable

@Serializable
data class ChangeNameScreen(
    val firstName: String?,
    val lastName: String?,
)
