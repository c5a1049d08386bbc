package app.zentalin.common.ui.widget.settings

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.common.ui.widget.fullmonth.FullMonthWidgetReceiver
import app.zentalin.event.domain.models.Event
import app.zentalin.widget.DayWidget
import app.zentalin.widget.WeekWidget

/**
 * Conversion between Glance widget state and the calendar-selection wire format.
 *
 * The source of truth is two string-sets in DataStore:
 *
 * * [zentalinCalendarsKey] — selected Zentalin calendars, stored as
 *   `"[\$ownerUserId]|[\$calendarId]"` pairs. The `\$ownerUserId|` prefix disambiguates the
 *   case where multiple users on the device own a calendar with the same
 *   locally-assigned id.
 * * [androidCalendarsKey] — selected Android calendar ids (plain `Int`s).
 *
 * [customCalendarsKey] is the master flag for whether the caller should consult the per-ID sets
 * or include all calendars. A single `customCalendars` flag covers both sources.
 */
object WidgetCalendarConfig {

  /**
   * These key names are the persisted DataStore names, so renaming one orphans every selection
   * already saved. When the flag is absent it reads as false.
   */
  val customCalendarsKey: Preferences.Key<Boolean> = booleanPreferencesKey("customCalendars")
  val zentalinCalendarsKey: Preferences.Key<Set<String>> = stringSetPreferencesKey("zentalinCalendars")
  /**
   * Android ids are stored as strings because DataStore only offers string sets; load parses them
   * back to Int.
   */
  val androidCalendarsKey: Preferences.Key<Set<String>> = stringSetPreferencesKey("androidCalendars")

  /**
   * Snapshot of everything the calendar-filtering layer needs to know about a widget.
   * [zentalinCalendarIds] holds composite `"[\$ownerUserId]|[\$calendarId]"` entries; use
   * [zentalinSelectionId] to build them.
   */
  data class Selection(
    val customCalendars: Boolean,
    val zentalinCalendarIds: Set<String>,
    val androidCalendarIds: Set<Long>,
  )

  /**
   * Loads the [Selection] currently stored in the Glance state for [appWidgetId].
   * Suspends because Glance's `getAppWidgetState` is a suspend function.
   */
  suspend fun load(context: Context, appWidgetId: Int): Selection {
    val manager = GlanceAppWidgetManager(context)
    val glanceId = manager.getGlanceIdBy(appWidgetId)
    val prefs = getAppWidgetState(
            context = context,
            definition = PreferencesGlanceStateDefinition,
            glanceId = glanceId,
    )

    // A widget with no saved state yields no custom calendars and empty sets. Android entries that
    // do not parse as a Long are dropped rather than failing the load.
    return Selection(
            customCalendars = prefs[customCalendarsKey] ?: false,
            zentalinCalendarIds = prefs[zentalinCalendarsKey].orEmpty(),
            androidCalendarIds = prefs[androidCalendarsKey].orEmpty().mapNotNull { it.toLongOrNull() }.toSet(),
    )
  }

  /**
   * Collects every Zentalin calendar selection ID (with the `"$ownerUserId|"` prefix) across
   * all currently placed widgets that use custom calendars.
   *
   * Returns an empty set when no calendars were selected for any widget.
   */
  suspend fun loadAllWidgetZentalinSelectionIds(context: Context): Set<String> {
    val manager = AppWidgetManager.getInstance(context)
    // Only widgets of these three receivers are scanned. A widget served by any other receiver
    // never contributes ids here.
    val receivers = listOf(WeekWidget::class.java, DayWidget::class.java, FullMonthWidgetReceiver::class.java)
    val allWidgetIds = receivers.flatMap { receiverClass ->
      manager.getAppWidgetIds(ComponentName(context, receiverClass)).toList()
    }
    // Each widget's state is read one after another, so the cost grows with the number of placed
    // widgets.
    val selections = allWidgetIds.map { load(context, it) }
    // Widgets whose custom flag is off are skipped, even if they still hold stale ids from an
    // earlier selection.
    return selections
            .filter { it.customCalendars }
            .flatMap { it.zentalinCalendarIds }
            .toSet()
  }

  /**
   * Collects every distinct owner userId across all Zentalin calendar selections in all
   * currently placed widgets.
   */
  suspend fun loadAllWidgetOwnerUserIds(context: Context): Set<OwnerUserId> {
    // Selections without an owner have an empty prefix and are dropped. For example, "|42" yields
    // nothing and "u1|42" yields "u1".
    return loadAllWidgetZentalinSelectionIds(context)
            .map { it.substringBefore("|") }
            .filter { it.isNotEmpty() }
            .map(::OwnerUserId)
            .toSet()
  }

  /**
   * Helper to build a Zentalin selection ID from a calendar ID and optional owner userId.
   * Stored in [zentalinCalendarsKey] as `"$ownerUserId|$calendarId"`.
   */
  fun zentalinSelectionId(calendarId: CalendarId, ownerUserId: OwnerUserId?): String {
    // A null owner still keeps the separator, so calendar 42 becomes "|42", and with owner "u1" it
    // becomes "u1|42". Stored and matched ids must come from this one function.
    return "${ownerUserId?.value.orEmpty()}|${calendarId.value}"
  }

  /**
   * Filters a date-keyed events map to only events whose calendar matches one of
   * [selectionIds].
   *
   * Kept here (rather than in each widget) so the matching rule stays consistent with
   * [zentalinSelectionId] — the two must always compose the same compound ID.
   *
   * Generic over the map-key type because the widgets use different keys.
   */
  fun <K> filterZentalinEvents(events: Map<K, List<Event>>, selectionIds: Set<String>): Map<K, List<Event>> = events.mapValues { (_, dayEvents) ->
    dayEvents.filter { event ->
      selectionIds.contains(zentalinSelectionId(event.calendar.calendarId, event.ownerUserId))
    }
  }
}
