/*
 * A serializable navigation route that carries an authorized user's id as a plain string.
 */
package app.zentalin.sharing.ui.invites

import kotlinx.serialization.Serializable

@Serializable
data class AuthorizedUserDetailsRoute(
    val userId: String,
)
