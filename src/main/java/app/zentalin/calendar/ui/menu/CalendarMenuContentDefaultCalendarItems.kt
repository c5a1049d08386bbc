/*
 * Draws the lazy-list row at an index as a CalendarMenuItem that sends its events to
 * handleUiEvent.
 */
package app.zentalin.calendar.ui.menu

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.zentalin.calendar.domain.models.Calendar

class CalendarMenuContentDefaultCalendarItems(
    private val items: List<Any?>,
    private val handleUiEvent: (event: Any?) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // An entry that is not a Calendar fails the cast and throws.
        CalendarMenuItem(items[index] as Calendar, handleUiEvent)
    }
}
