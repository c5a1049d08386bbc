/*
 * Finds occurrences of given events within a day range by querying the Android calendar instances
 * provider, and maps each row to a domain Event. IDs are parsed first, calendars are loaded if the
 * cache is empty, and then a selection is built. Rows come back in ascending begin order and are
 * read through the repository.
 */
package app.zentalin.event.data

import android.provider.CalendarContract

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.Log
import app.zentalin.event.data.mappers.toDomain
import app.zentalin.event.domain.models.Event

import java.time.ZoneId

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

class OccurrenceFinder(
    private val eventUuids: List<String>,
    private val repository: AndroidEventRepositoryImpl,
    private val calendarIds: Set<Int>?,
    private val rangeStartDay: CalendarDay,
    private val rangeEndDay: CalendarDay
) {
    fun find(scope: CoroutineScope): List<Event> {
        // Non-numeric uuids are dropped and duplicates removed, e.g. ["12", "abc", "12"] gives
        // [12].
        val ids = eventUuids.mapNotNull { it.toLongOrNull() }.distinct()
        // No query runs when no valid IDs remain or the repository refuses the calendar set.
        if (ids.isEmpty() || !repository.canSearch(calendarIds)) {
            return emptyList()
        }
        if (repository.allCalendarsCached.value.isEmpty()) {
            repository.getCalendars()
        }
        
        // A null calendarIds means no calendar filter; IDs are inlined into IN clauses, so no
        // selection arguments are passed.
        val selection = if (calendarIds == null) {
            "(${CalendarContract.Events.DELETED} != 1) AND (${CalendarContract.Instances.EVENT_ID} IN (${ids.joinToString(",")}))"
        } else {
            "(${CalendarContract.Events.DELETED} != 1) AND (${CalendarContract.Events.CALENDAR_ID} IN (${calendarIds.joinToString(",")})) AND (${CalendarContract.Instances.EVENT_ID} IN (${ids.joinToString(",")}))"
        }

        val results = mutableListOf<Event>()
        val zone = ZoneId.systemDefault()
        try {
            // The end day is moved back one, so a range ending on the 8th queries through the 7th.
            val uri = repository.instancesUri(rangeStartDay, rangeEndDay.calendarDayByAdding(-1))
            repository.context.contentResolver.query(
                uri,
                repository.INSTANCE_PROJECTION,
                selection,
                null,
                CalendarContract.Instances.BEGIN + " ASC"
            )?.use { cursor ->
                while (scope.isActive && cursor.moveToNext()) {
                    // Rows the repository cannot read come back null and are skipped; a cancelled
                    // scope stops the loop and returns the partial list.
                    val event = repository.readAndroidEvent(cursor, repository.INSTANCE_PROJECTION, zone, null)
                    event?.let { results.add(it.toDomain()) }
                }
            }
        } catch (e: SecurityException) {
            // A SecurityException, such as a missing calendar permission, yields an empty result.
            Log.e(e)
            return emptyList()
        }
        return results
    }
}
