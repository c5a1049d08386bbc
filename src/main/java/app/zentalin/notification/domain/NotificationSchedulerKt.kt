@file:JvmName("NotificationSchedulerKt")

package app.zentalin.notification.domain

import app.zentalin.event.domain.models.Event

import java.util.Date

/**
 * Generates an ID for an alert based on the event UUID, title, and trigger time.
 */
fun deriveAlarmRequestId(event: Event, calculationDate: Date): String {
    // The ID changes when the title or time changes, e.g. uuid "abc", title "Night", 3600000 ms
    // gives "abc-Night-3600000".
    return "${event.uuid}-${event.title.ifEmpty { event.template.title }}-${calculationDate.time}"
}
