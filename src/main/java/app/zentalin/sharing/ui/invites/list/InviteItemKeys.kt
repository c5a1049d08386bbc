/*
 * Adds one lazy-list row per invite, each drawn by InvitesListItem with the shared content state
 * and event handler. The optional key lambda is wrapped so Compose can ask for keys by index, and
 * the content type comes from the invite's class.
 */
package app.zentalin.sharing.ui.invites.list

import androidx.compose.foundation.lazy.LazyListScope
import app.zentalin.sharing.domain.models.Invite

fun LazyListScope.invites(
    items: List<Invite>,
    key: ((index: Int, item: Invite) -> Any)? = null,
    uiState: InvitesListUiState.Content,
    handleUiEvent: (event: InvitesListUiEvent) -> Unit,
) = items(
    count = items.size,
    key = key?.let { InviteItemKeys(it, items) },
    contentType = InviteContentType(items),
) {
    InvitesListItem(
        index = it,
        items = items,
        uiState = uiState,
        handleUiEvent = handleUiEvent,
    )
}

// Maps a list index to the key of the invite at that index
private class InviteItemKeys(
    private val key: (index: Int, item: Invite) -> Any,
    private val items: List<Invite>,
) : (Int) -> Any {
    /**
     * The item is read at call time, so the index must be in range for items.
     */
    override fun invoke(index: Int) = key(index, items[index])
}
