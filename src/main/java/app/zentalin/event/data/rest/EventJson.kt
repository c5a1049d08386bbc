/*
 * Holds one event as exchanged over the cloud REST layer, with the three overridden fields
 * satisfying CloudObjectJson.
 */
package app.zentalin.event.data.rest

import app.zentalin.cloud.data.rest.CloudObjectJson
import app.zentalin.shared.data.rest.BreakJson
import app.zentalin.shared.data.rest.LocationJson
import app.zentalin.shared.data.rest.NotificationJson
import java.util.Date

/**
 * Only date, type and calendarId are non-nullable content fields, so every instance must supply
 * them; the other fields may be null.
 */
data class EventJson(
    // cloud object
    override val uuid: String,
    override val updatedAt: Date?,
    override val deleted: Boolean,
    // "normal" object
    val breaks: List<BreakJson>?,
    val location: LocationJson?,
    val notifications: List<NotificationJson>?,
    val date: Int,
    val type: Int,
    val template: String?,
    val start: Double?,
    val end: Double?,
    val title: String?,
    val endDate: Int?,
    val allDay: Boolean?,
    val note: String?,
    val recurrenceRule: String?,
    val calendarId: String
) : CloudObjectJson
