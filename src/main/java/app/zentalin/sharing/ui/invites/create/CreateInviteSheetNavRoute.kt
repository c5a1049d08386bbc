/*
 * Serializable route keys for the three screens of the invite-creation sheet's navigation.
 */
package app.zentalin.sharing.ui.invites.create

import kotlinx.serialization.Serializable

interface CreateInviteSheetNavRoute {
    @Serializable
    data object NotificationPermission

    @Serializable
    data object SelectPermissions

    @Serializable
    data object ShareOverview
}
