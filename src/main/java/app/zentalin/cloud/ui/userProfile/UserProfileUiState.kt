/*
 * Holds an immutable snapshot of a user profile screen's state. Every property has a default, so
 * the no-argument constructor gives a blank state with no user, empty texts and every flag false.
 * The data-class copy method can produce changed snapshots.
 */
package app.zentalin.cloud.ui.userProfile

import app.zentalin.cloud.domain.LoginType
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.user.domain.models.User

data class UserProfileUiState(

    val user: User? = null,

    val syncStatus: List<SyncStatus> = emptyList(),

    val lastLoginType: LoginType? = null,

    val hasPendingCloudSyncChanges: Boolean = false,

    val initials: String = "",
    val username: String = "",
    val fullName: String = "",
    val lastSyncText: String = "",
    val syncStatusText: String = "",

    val loading: Boolean = false,

    val isErrorVisible: Boolean = false,
    val isLogoutMessageVisible: Boolean = false,

    val errorMessage: String = "",

    val linkAccountButtonVisible: Boolean = false,

    val isCloudSyncActivatedMessageVisible: Boolean = false,

    val alreadyLinkedState: AlreadyLinkedState = AlreadyLinkedState()
) {
    /**
     * Keeps the dialog flag together with the account it refers to; alreadyLinkedAccount is null
     * by default.
     */
    data class AlreadyLinkedState(
        val dialogVisible: Boolean = false,
        val alreadyLinkedAccount: String? = null
    )
}
