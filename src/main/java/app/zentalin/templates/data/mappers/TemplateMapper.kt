/*
 * Converts a Template between its domain model, its database row (TemplateTable, read back as
 * TemplateWithRelations) and its REST form (TemplateJson). Reading from a row or from JSON
 * rebuilds a full Template, using createDummyCalendar when no complete calendar is available.
 */
package app.zentalin.templates.data.mappers

import app.zentalin.calendar.data.toDomain
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.cloud.data.rest.cloudLastModified
import app.zentalin.cloud.data.rest.localLastModified
import app.zentalin.common.data.dummy.createDummyCalendar
import app.zentalin.shared.data.mappers.toData
import app.zentalin.shared.data.mappers.toDomain
import app.zentalin.shared.data.mappers.toJson
import app.zentalin.templates.data.db.TemplateTable
import app.zentalin.templates.data.db.TemplateWithRelations
import app.zentalin.templates.data.rest.TemplateJson
import app.zentalin.templates.domain.Template

/**
 * Builds the table row; id and calendarId come from the caller, not from the template. ownerUserId
 * is taken from the template's calendar rather than from the template's own ownerUserId, and
 * breaks and notifications are not part of the row.
 */
fun Template.toData(
    id: Long,
    calendarId: Long?
) = TemplateTable(
    calendarId = calendarId,
    id = id,
    templateUuid = uuid,
    cloudId = cloudId,
    cloudInSync = cloudInSync,
    deleted = deleted,
    localLastModified = localLastModified,
    cloudLastModified = cloudLastModified,
    title = title,
    color = color,
    abbreviation = abbreviation,
    startTime = startTime,
    endTime = endTime,
    allDay = allDay,
    archived = archived,
    sortOrder = sortOrder,
    location = location?.toData(),
    ownerUserId = calendar.ownerUserId
)

/**
 * Rebuilds a Template from a row plus its loaded breaks, notifications and calendar. ownerUserId
 * comes from the row, and a null calendar is replaced by createDummyCalendar(), so the result
 * always has a calendar.
 */
fun TemplateWithRelations.toDomain() = Template(
    uuid = template.templateUuid,
    cloudId = template.cloudId,
    cloudInSync = template.cloudInSync,
    localLastModified = template.localLastModified,
    cloudLastModified = template.cloudLastModified,
    deleted = template.deleted,
    title = template.title,
    color = template.color,
    abbreviation = template.abbreviation,
    startTime = template.startTime,
    endTime = template.endTime,
    allDay = template.allDay,
    archived = template.archived,
    sortOrder = template.sortOrder,
    location = template.location?.toDomain(),
    breaks = breaks.map { it.toDomain() },
    notifications = notifications.map { it.toDomain() },
    ownerUserId = template.ownerUserId,
    calendar = calendar?.toDomain() ?: createDummyCalendar()
)

/**
 * Maps a downloaded template, marking it in sync with a fixed cloudId. Missing fields fall back to
 * defaults: for example, start = null and breaks = null give startTime 0.0 and an empty breaks
 * list. The calendar is a dummy of type Job built from the JSON calendarId and the given owner.
 */
fun TemplateJson.toDomain(ownerUserId: OwnerUserId?) = Template(
    uuid = uuid,
    cloudId = "1",
    cloudInSync = true,
    deleted = this.deleted,
    localLastModified = localLastModified(),
    cloudLastModified = cloudLastModified(),
    title = title ?: "",
    color = color ?: "",
    abbreviation = abbr ?: "",
    startTime = start ?: 0.0,
    endTime = end ?: 0.0,
    allDay = allDay ?: false,
    archived = archived,
    sortOrder = sortOrder ?: 0,
    location = location?.toDomain(),
    breaks = breaks?.map { it.toDomain() } ?: emptyList(),
    notifications = notifications?.map { it.toDomain() } ?: emptyList(),
    ownerUserId = ownerUserId,
    calendar = createDummyCalendar(
        calendarId = CalendarId(calendarId),
        ownerUserId = ownerUserId,
        type = CalendarType.Job
    )
)

/**
 * Builds the upload payload with updatedAt left null; cloudId, the sync flag, the timestamps and
 * ownerUserId are not sent. Only the calendar's id value is included, as calendarId.
 */
fun Template.toJson() = TemplateJson(
    uuid = uuid,
    updatedAt = null,
    deleted = deleted,
    title = title,
    color = color,
    abbr = abbreviation,
    start = startTime,
    end = endTime,
    allDay = allDay,
    sortOrder = sortOrder,
    archived = archived,
    location = location?.toJson(),
    breaks = breaks.map { it.toJson() },
    notifications = notifications.map { it.toJson() },
    calendarId = calendar.calendarId.value
)
