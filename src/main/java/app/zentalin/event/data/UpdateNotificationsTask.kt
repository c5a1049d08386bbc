/*
 * Replaces one event's reminders in the Android calendar provider: run deletes all of the event's
 * reminder rows, then inserts one row per notification that maps to an Android reminder.
 */
package app.zentalin.event.data

import android.content.ContentValues
import android.provider.CalendarContract
import app.zentalin.event.domain.models.Event
import app.zentalin.shared.data.mappers.toAndroidReminder
import app.zentalin.shared.domain.models.Notification

class UpdateNotificationsTask(
    private val repository: AndroidEventRepositoryImpl,
    private val entry: Event,
    private val notifications: List<Notification>,
) {
    fun run() {
        val entryId = entry.uuid.toLong()

        // Deleting first keeps repeated runs from duplicating reminders; an empty notification
        // list leaves the event with none.
        repository.contentResolver.delete(
            CalendarContract.Reminders.CONTENT_URI,
            CalendarContract.Reminders.EVENT_ID + " = ?",
            arrayOf(entryId.toString()),
        )

        for (notification in notifications) {
            // Notifications without an Android reminder mapping are skipped, not inserted.
            val androidReminder = notification.toAndroidReminder() ?: continue
            val reminders = ContentValues()
            reminders.put(CalendarContract.Reminders.EVENT_ID, entryId)
            reminders.put(CalendarContract.Reminders.MINUTES, androidReminder.minutes)
            repository.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminders)
        }
    }
}
