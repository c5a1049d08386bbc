/*
 * Replaces an event's reminders in the Android calendar provider with reminders built from a list
 * of notifications: update deletes every reminder row for the event, then inserts one row per
 * convertible notification.
 */
package app.zentalin.event.data

import android.content.ContentValues
import android.provider.CalendarContract

import app.zentalin.event.domain.models.Event
import app.zentalin.shared.data.mappers.toAndroidReminder
import app.zentalin.shared.domain.models.Notification

class NotificationRemindersUpdater(
    private val entry: Event,
    private val repository: AndroidEventRepositoryImpl,
    private val notifications: List<Notification>
) {
    fun update() {
        // The uuid must parse as a Long; otherwise toLong throws before anything is deleted.
        val eventId = entry.uuid.toLong()
        
        // Deleting first makes repeated calls replace rather than duplicate rows; an empty list
        // leaves the event with no reminders.
        repository.contentResolver.delete(
            CalendarContract.Reminders.CONTENT_URI,
            "${CalendarContract.Reminders.EVENT_ID} = ?",
            arrayOf(eventId.toString())
        )
        
        notifications.forEach { notification ->
            val reminder = notification.toAndroidReminder()
            // Notifications with no Android reminder equivalent are skipped.
            if (reminder != null) {
                val values = ContentValues().apply {
                    put(CalendarContract.Reminders.EVENT_ID, eventId)
                    put(CalendarContract.Reminders.MINUTES, reminder.minutes)
                }
                repository.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, values)
            }
        }
    }
}
