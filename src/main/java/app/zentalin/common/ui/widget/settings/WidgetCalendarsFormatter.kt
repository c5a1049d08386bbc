/*
 * Turns a calendar selection into a short label: None when nothing is picked, All when every
 * calendar is picked, the calendar's name for one, otherwise a selected-of-total description.
 */
package app.zentalin.common.ui.widget.settings

import android.content.res.Resources
import app.zentalin.R
import app.zentalin.calendar.domain.models.Calendar

/**
 * Formats a list of selected calendars for widget display.
 */
class WidgetCalendarsFormatter(private val resources: Resources) {

  fun format(selectedCalendars: List<Calendar>, totalCount: Int): String {
    // The empty check runs first, so an empty list with a totalCount of 0 shows None, not All.
    return when {
      selectedCalendars.isEmpty() -> resources.getString(R.string.None)
      selectedCalendars.size == totalCount -> resources.getString(R.string.All)
      selectedCalendars.size == 1 -> selectedCalendars.first().name
      else -> resources.getString(
              R.string.calendar_menu_shared_selected_description,
              selectedCalendars.size,
              totalCount,
      )
    }
  }
}
