/*
 * Converts the API response to the domain update, passing owner id, name, color and re-sync date
 * by position.
 */
package app.zentalin.sharing.data.api

import app.zentalin.calendar.domain.SharedCalendarCloudUpdate

fun SharedCalendarResponse.toDomain() = SharedCalendarCloudUpdate(
    this.ownerUserId,
    this.name,
    this.color,
    this.reSyncDate,
)
