/*
 * Lists the actions the user-profile screen can send: toggling error and logout messages,
 * refreshing the user, logging out with or without deleting local data, and handling the relink
 * dialog.
 */
package app.zentalin.cloud.ui.userProfile

sealed interface UserProfileUiEvent {
    data class UpdateErrorVisible(val value: Boolean) : UserProfileUiEvent
    data class UpdateLogoutMessage(val value: Boolean) : UserProfileUiEvent
    data object UpdateUser : UserProfileUiEvent
    data class Logout(val deleteLocalData: Boolean) : UserProfileUiEvent
    data object ShowRelinkAccountDialog : UserProfileUiEvent
    data object ForceRelink : UserProfileUiEvent
    data object HideRelinkDialog : UserProfileUiEvent
    data object HideCloudSyncActivatedMessage : UserProfileUiEvent
}
