/*
 * Names, by raw string id, the owner whose shared calendar is to be removed.
 */
package app.zentalin.sharing.data.api

data class RemoveSharedCalendarRequest(
    val ownerUserId: String,
)
