/*
 * Holds a single title string, serializable via kotlinx.serialization, compared by value.
 */
package app.zentalin

import kotlinx.serialization.Serializable

@Serializable
data class ShiftName(
    val title: String,
) {
}
