/*
 * Renders the lazy-list row at an index as an OwnerUserMenuItem that passes its events to
 * handleUiEvent.
 */
package app.zentalin.calendar.ui.menu

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class CalendarMenuContentOwnerUserItems(
    private val items: List<Any?>,
    private val handleUiEvent: (Any?) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
    // Throws if that entry is not a CalendarMenuUiState.OwnerUser.
    OwnerUserMenuItem(items[index] as CalendarMenuUiState.OwnerUser, handleUiEvent)
  }
}
