/*
 * Serializable value holding nullable first and last names, either of which may be null; equality
 * compares both.
 */
package app.zentalin.ui.cloud

import kotlinx.serialization.Serializable

@Serializable
data class ChangeNameScreen(
    val firstName: String?,
    val lastName: String?
)
