/*
 * Holds one websocket message as a flat record: op is required, and every other field is optional
 * and null unless set.
 */
package app.zentalin.cloud.websocket

import app.zentalin.calendar.domain.models.OwnerUserId

data class WebsocketMessage(
    val op: String,
    val deviceId: String? = null,
    val accessToken: String? = null,
    val clientId: String? = null,
    val error: String? = null,
    val code: Int? = null,
    val lastChange: String? = null,
    val ownerUserId: OwnerUserId? = null,
    val calendarsChanged: Boolean? = null,
    val syncCalendarIds: List<String>? = null,
)
