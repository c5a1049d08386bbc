/*
 * Serializable route objects that name the accept-invite navigation destinations.
 */
package app.zentalin.sharing.ui.accept

import kotlinx.serialization.Serializable

object AcceptInviteRoutes {

    @Serializable
    data object Root

    @Serializable
    data object Accepted
}
