/*
 * Defines a calendar record that also serves as a CloudObject: its uuid is its CalendarId string,
 * and cloud bookkeeping fields default to never synced. Companion factories build the two built-in
 * Zentalin calendars with fixed ids "0" and "1", localized names and the current sync schema
 * version.
 */
package app.zentalin.calendar.domain.models

import android.content.res.Resources
import app.zentalin.R
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.cloud.data.rest.SyncSchema
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.common.domain.model.CloudObject

/**
 * color is the only var here, and it is a constructor property, so changing it in place also
 * changes equals and hashCode.
 */
public data class Calendar(
    val calendarId: CalendarId,
    val ownerUserId: OwnerUserId?,
    val name: String,
    val type: CalendarType,
    var color: String,
    val selected: Boolean,
    val syncStatus: SyncStatus,
    val lastSyncDate: String?,
    val reSyncDate: String?,
    val lastSyncSchemaVersion: Int,

    // Where this calendar comes from (an Android system calendar or Zentalin itself)
    val source: CalendarSource,
    val readOnly: Boolean,

    override val cloudId: String? = null,
    override val cloudInSync: Boolean = false,
    override val localLastModified: Double = 0.0,
    override val cloudLastModified: Double = 0.0,
    override val deleted: Boolean = false,
) : CloudObject {
    /**
     * Cloud identity reuses the local id, e.g. "0" for the default job calendar.
     */
    override val uuid: String
        get() = calendarId.value

    public companion object {
        /**
         * isDefault compares against these two ids, so any calendar built with them counts as a
         * default.
         */
        public val DefaultJobCalendarId: CalendarId = CalendarId("0")
        public val DefaultEventCalendarId: CalendarId = CalendarId("1")

        /**
         * Reads the name when called, so it follows the current locale. The cloud fields keep
         * their defaults: no cloudId, not in sync, timestamps 0.0.
         */
        public fun createDefaultJob(resources: Resources): Calendar {
            return Calendar(
                calendarId = DefaultJobCalendarId,
                ownerUserId = null,
                name = resources.getString(R.string.calendar_default_name_job),
                type = CalendarType.Job,
                color = "1d9bf0",
                selected = true,
                syncStatus = SyncStatus.not_active,
                lastSyncDate = null,
                reSyncDate = null,
                lastSyncSchemaVersion = SyncSchema.Current.version,
                source = CalendarSource.Zentalin,
                readOnly = false,
            )
        }

        /**
         * Same as createDefaultJob except for the id, name and type.
         */
        public fun createDefaultEventsCalendar(resources: Resources): Calendar {
            return Calendar(
                calendarId = DefaultEventCalendarId,
                ownerUserId = null,
                name = resources.getString(R.string.calendar_default_name_events),
                type = CalendarType.Event,
                color = "1d9bf0",
                selected = true,
                syncStatus = SyncStatus.not_active,
                lastSyncDate = null,
                reSyncDate = null,
                lastSyncSchemaVersion = SyncSchema.Current.version,
                source = CalendarSource.Zentalin,
                readOnly = false,
            )
        }
    }
}
