/*
 * Serializable route argument holding the id of one authorized user.
 */
package app.zentalin.sharing.ui.invites.list

import kotlinx.serialization.Serializable

@Serializable
data class AuthorizedUserDetailsRoute(
    val userId: String,
)
