/*
 * Sync request body: last sync marker, optional owner, calendar ids, schema version.
 */
package app.zentalin.common.data.rest

import app.zentalin.calendar.domain.models.OwnerUserId

data class SyncRequest(
    val lastSync: String?,
    val ownerUserId: OwnerUserId?,
    val calendarIds: List<String>,
    val lastSchemaVersion: Int
)
