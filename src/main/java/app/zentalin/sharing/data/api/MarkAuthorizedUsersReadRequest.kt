/*
 * Lists the raw string ids of the authorized users to mark as read.
 */
package app.zentalin.sharing.data.api

data class MarkAuthorizedUsersReadRequest(
    val authorizedUserIds: List<String>,
)
