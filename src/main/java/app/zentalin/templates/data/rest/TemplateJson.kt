/*
 * Carries one template as exchanged with the cloud REST layer, implementing CloudObjectJson.
 */
package app.zentalin.templates.data.rest

import app.zentalin.cloud.data.rest.CloudObjectJson
import app.zentalin.shared.data.rest.BreakJson
import app.zentalin.shared.data.rest.LocationJson
import app.zentalin.shared.data.rest.NotificationJson
import java.util.Date

/**
 * Content fields are nullable and get defaults when mapped to the domain. uuid, deleted, archived
 * and calendarId are non-null, so they must always be present.
 */
data class TemplateJson(
    override val uuid: String,
    override val updatedAt: Date?,
    override val deleted: Boolean,
    val breaks: List<BreakJson>?,
    val location: LocationJson?,
    val notifications: List<NotificationJson>?,
    val start: Double?,
    val end: Double?,
    val allDay: Boolean?,
    val abbr: String?,
    val color: String?,
    val title: String?,
    val sortOrder: Int?,
    val archived: Boolean,
    val calendarId: String
) : CloudObjectJson
