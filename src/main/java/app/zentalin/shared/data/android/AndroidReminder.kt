/*
 * Immutable pairing of a reminder id with its minutes value.
 */
package app.zentalin.shared.data.android

data class AndroidReminder(
    val id: Long,
    val minutes: Int
)
