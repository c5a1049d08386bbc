/*
 * Plain data holder pairing an owner user id with a color string.
 */
package app.zentalin.sharing.data.api

data class UpdateSharedCalendarRequest(val ownerUserId: String, val color: String)
