/*
 * Carries the link-account dialog flag and an optional already-linked account, which default to
 * hidden and null.
 */
package app.zentalin.ui.cloud.userProfile

internal data class UserProfileInputs(
    val linkAccountDialogVisible: Boolean = false,
    val alreadyLinkedAccount: String? = null
)
