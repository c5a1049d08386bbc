package app.zentalin.calendar.data.db

import app.zentalin.calendar.domain.models.EventType
import app.zentalin.common.domain.SuperId
import java.util.Date

/**
 * Event database row.
 */
data class EventTable(
    val id: Long = 0L,
    val eventUuid: String = SuperId.uuidBase62(),

    /** Date as yyyyMMdd integer */
    var date: Int = 19700101,

    /** Cloud record identifier */
    val cloudId: String? = null,

    val cloudInSync: Boolean = false,

    var deleted: Boolean = false,

    /** Local last-modified timestamp */
    var localLastModified: Double = 0.0,

    /** Cloud last-modified timestamp */
    val cloudLastModified: Double = 0.0,

    /** Single location reference */
    var location: LocationTable? = null,

    /** Alert setting (null = no alert) */
    var alert: Double? = null,

    var alertDate: Date? = null,

    /** User note */
    var note: String? = null,

    /** Start time */
    var startTime: Double = 0.0,

    /** End time */
    var endTime: Double = 0.0,

    /** End date as yyyyMMdd integer */
    var endDate: Int = 0,

    /** All-day event */
    var allDay: Boolean = false,

    val type: EventType = EventType.shift,

    /** Event title */
    var title: String? = null,

    /** Recurrence rule, if any */
    var recurrenceRule: String? = null,

    /** Template this event was created from */
    val templateId: Long? = null,
) {
    /**
     * Kept even though empty, so extension functions can be declared on EventTable.Companion and
     * called as EventTable.name(...). Removing it breaks every such extension at compile time.
     */
    companion object
}
