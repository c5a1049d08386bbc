/*
 * Models the screen's state: Initial before any user is loaded, then Content holding the user
 * being edited, the change and loading flags, an optional error, and the job and event calendar
 * lists.
 */
package app.zentalin.sharing.ui.invites

import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.ui.components.firstEmojiOrChar
import app.zentalin.sharing.domain.models.AuthorizedUser

sealed interface AuthorizedUserDetailsUiState {
    data object Initial : AuthorizedUserDetailsUiState
    data class Content(
        val editingUser: AuthorizedUser,
        val hasChanged: Boolean,
        val stopSharingLoading: Boolean,
        val doneLoading: Boolean,
        val errorMessage: String?,

        val color: String?,
        val jobs: List<Calendar>,
        val calendars: List<Calendar>,
    ) : AuthorizedUserDetailsUiState {
        // Derived from editingUser; not part of equals/hashCode/toString
        val initials: String = editingUser.firstName.firstEmojiOrChar() + editingUser.lastName.firstEmojiOrChar()
        /**
         * Always joins the two names with a single space, so "Ann" with an empty last name gives
         * "Ann ".
         */
        val fullName: String = editingUser.firstName + " " + editingUser.lastName
    }
}
