/*
 * Cloud payload for one calendar. Its uuid, deleted and updatedAt fields satisfy CloudObjectJson,
 * and type is an integer code.
 */
package app.zentalin.calendar.data.api

import app.zentalin.cloud.data.rest.CloudObjectJson
import java.util.Date

data class CalendarJson(
    override var uuid: String,
    val name: String,
    val type: Int,
    val color: String,
    val reSyncDate: String?,
    override val deleted: Boolean,
    override val updatedAt: Date?,
) : CloudObjectJson
