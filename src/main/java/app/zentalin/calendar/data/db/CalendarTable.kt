/*
 * Room entity for the `calendars` table, one row per calendar. It implements `CloudSyncedTable`,
 * so `id`, `cloudId` and `cloudInSync` can be read by code working against that interface. The row
 * also carries local and cloud modification times and a `deleted` flag.
 */
package app.zentalin.calendar.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.common.data.room.CloudSyncedTable

@Entity(tableName = "calendars")
data class CalendarTable(
	@PrimaryKey(autoGenerate = true) override val id: Long,
	var syncStatus: SyncStatus,
	val lastSyncDate: String?,
	val name: String,
	val type: CalendarType,
	val color: String,
	override val ownerUserId: OwnerUserId?,
	val selected: Boolean,
	val reSyncDate: String?,
	val lastSyncSchemaVersion: Int,
	val calendarId: CalendarId,
	override val cloudId: String?,
	override val cloudInSync: Boolean,
	override val localLastModified: Double,
	override val cloudLastModified: Double,
	override var deleted: Boolean,
) : CloudSyncedTable {
	companion object
}
