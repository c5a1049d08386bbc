/*
 * Models a calendar's display settings, the event types it shows and its sync state. The companion
 * object builds a starting calendar that has no id or owner yet.
 */
package app.zentalin.calendar.domain

import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.event.domain.models.EventType

data class Calendar(
    val calendarId: String?,
    val ownerUserId: OwnerUserId?,
    val name: String,
    val color: String,
    val selected: Boolean,
    val selectedEventTypes: List<EventType>,
    val syncStatus: SyncStatus,
    val lastSyncDate: String?,
    val reSyncDate: String?,
    val lastSyncSchemaVersion: Int
) {
    companion object {
        /**
         * Shift and Event are the types selected by default.
         */
        val DefaultSelectedEventTypes = listOf(EventType.Shift, EventType.Event)

        /**
         * Sync starts as not_active with no sync dates set, and the schema version starts at 2.
         */
        fun createDefaultCalendar() = Calendar(
            calendarId = null,
            ownerUserId = null,
            name = "Zentalin",
            color = "bababa",
            selected = true,
            selectedEventTypes = DefaultSelectedEventTypes,
            syncStatus = SyncStatus.not_active,
            lastSyncDate = null,
            reSyncDate = null,
            lastSyncSchemaVersion = 2
        )
    }
}
