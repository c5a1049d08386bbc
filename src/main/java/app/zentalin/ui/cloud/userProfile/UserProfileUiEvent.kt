/*
 * A closed set of parameterless events for showing, hiding or forcing account relinking.
 */
package app.zentalin.ui.cloud.userProfile

internal sealed interface UserProfileUiEvent {
    data object ShowRelinkAccountDialog : UserProfileUiEvent
    data object HideRelinkDialog : UserProfileUiEvent
    data object ForceRelink : UserProfileUiEvent
}
