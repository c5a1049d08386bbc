/*
 * Holds a shift template: the start and end times, appearance, breaks, notifications and sync
 * metadata that new shift events are copied from, tied to a calendar and an optional owner. It
 * implements the shared cloud-object and template/event interfaces, so code that handles those
 * interfaces can work with it alongside other records.
 */
package app.zentalin.templates.domain

import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.common.domain.model.CloudObject
import app.zentalin.shared.domain.models.Break
import app.zentalin.shared.domain.models.Location
import app.zentalin.shared.domain.models.Notification
import app.zentalin.shared.domain.models.TemplateEventBase

/**
 * startTime and endTime are times of day in seconds, not full timestamps, so a shift that crosses
 * midnight has an end time earlier than its start time; sortOrder is the only mutable field.
 */
data class Template(
    var sortOrder: Int,
    val archived: Boolean,
    override val breaks: List<Break>,
    override val location: Location?,
    override val abbreviation: String,
    override val color: String,
    override val title: String,
    override val startTime: Double, // A Double representing seconds
    override val endTime: Double, // A Double representing seconds
    override val allDay: Boolean,
    override val notifications: List<Notification>,
    override val uuid: String,
    override val cloudId: String?,
    override val cloudInSync: Boolean,
    override val localLastModified: Double,
    override val cloudLastModified: Double,
    override val deleted: Boolean,

    private val isDummy: Boolean = false,

    val ownerUserId: OwnerUserId?,
    val calendar: Calendar,
) : CloudObject, TemplateEventBase {

    init {
        // Construction throws IllegalArgumentException unless the calendar's type is Job, so every
        // Template is attached to a job calendar.
        require(calendar.type == CalendarType.Job)
    }
}
