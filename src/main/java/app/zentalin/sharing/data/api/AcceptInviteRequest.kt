/*
 * Request body holding the invite token and a calendar color.
 */
package app.zentalin.sharing.data.api

data class AcceptInviteRequest (
    val token: String,
    val calendarColor: String
)
