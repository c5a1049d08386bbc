/*
 * Holds an owner's id, display name and color string as one immutable value.
 */
package app.zentalin.calendar.domain.models

data class OwnerUser(
    val userId: OwnerUserId,
    val name: String,
    val color: String,
)
