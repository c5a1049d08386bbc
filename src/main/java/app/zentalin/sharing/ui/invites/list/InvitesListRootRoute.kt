/*
 * Stateless serializable object identifying the invites list root route.
 */
package app.zentalin.sharing.ui.invites.list

import kotlinx.serialization.Serializable

@Serializable
data object InvitesListRootRoute
