/*
 * Bundles the user-profile screen's flags, error text and any already-linked account name, with
 * everything hidden, idle and empty by default.
 */
package app.zentalin.cloud.ui.userProfile

data class UserProfileInputs(
    val loading: Boolean = false,
    var isErrorVisible: Boolean = false,
    var isLogoutMessageVisible: Boolean = false,
    var errorMessage: String = "",
    val linkAccountDialogVisible: Boolean = false,
    val alreadyLinkedAccount: String? = null,
    val cloudSyncActivatedMessageVisible: Boolean = false,
)
