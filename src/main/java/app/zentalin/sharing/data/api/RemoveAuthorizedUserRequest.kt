/*
 * Names one authorized user, by raw string id, to remove.
 */
package app.zentalin.sharing.data.api

data class RemoveAuthorizedUserRequest(
    val authorizedUserId: String,
)
