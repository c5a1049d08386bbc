/*
 * Bundles an authorized user with a nullable permissions text string.
 */
package app.zentalin.sharing.ui.components

import app.zentalin.sharing.domain.models.AuthorizedUser

data class AuthorizedUserWithPermissionItem(
    val authorizedUser: AuthorizedUser,
    val permissionsText: String?
)
