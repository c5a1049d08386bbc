/*
 * Renders the lazy-list row at an index as a CalendarMenuItem that forwards its events to
 * handleUiEvent.
 */
package app.zentalin.calendar.ui.menu

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.zentalin.calendar.domain.models.Calendar

class CalendarMenuContentCalendarItems(
    private val items: List<Any?>,
    private val handleUiEvent: (event: Any?) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
    // Throws if that entry is not a Calendar.
    CalendarMenuItem(items[index] as Calendar, handleUiEvent)
  }
}
