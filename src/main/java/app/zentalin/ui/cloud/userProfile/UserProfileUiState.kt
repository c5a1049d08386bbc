/*
 * Immutable user-profile screen state: optional sync info, link-button visibility and a nested
 * already-linked dialog state, all defaulting to absent or hidden.
 */
package app.zentalin.ui.cloud.userProfile

import app.zentalin.db.SyncInfo

data class UserProfileUiState(
    val syncInfo: SyncInfo? = null,
    val linkAccountButtonVisible: Boolean = false,
    val alreadyLinkedState: AlreadyLinkedState = AlreadyLinkedState(),
) {
    data class AlreadyLinkedState(
        val dialogVisible: Boolean = false,
        val alreadyLinkedAccount: String? = null
    )
}
