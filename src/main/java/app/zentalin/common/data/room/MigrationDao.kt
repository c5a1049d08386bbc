/*
 * Copies rows into the app's Room tables in bulk and clears them, so a whole data set can be
 * loaded into the database at once. Every single-table insert uses ABORT, so a conflicting row
 * throws instead of replacing existing data. insertAll calls those inserts in a fixed order, with
 * breaks and notifications split into template and event lists. wipeDatabase empties every table
 * it lists inside one transaction, then tries to reset the autoincrement counters.
 */
package app.zentalin.common.data.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.zentalin.calendar.data.db.CalendarTable as RoomCalendar
import app.zentalin.cloud.data.db.DeviceTable as RoomDevice
import app.zentalin.common.utils.Log
import app.zentalin.event.data.db.EventTable as RoomEvent
import app.zentalin.export.data.CalendarSyncMappingTable as RoomSyncMap
import app.zentalin.export.data.CalendarSyncTaskTable as RoomSyncRepetitiveQueue
import app.zentalin.reports.data.db.ReportTable as RoomReport
import app.zentalin.rotations.data.db.RotationDayTable as RoomRotationDay
import app.zentalin.rotations.data.db.RotationTable as RoomRotation
import app.zentalin.shared.data.db.BreakTable as RoomBreak
import app.zentalin.shared.data.db.NotificationTable as RoomNotification
import app.zentalin.templates.data.db.TemplateTable as RoomTemplate
import app.zentalin.user.data.db.UserTable as RoomUser

/**
 * Room generates the implementation: each annotated method runs one statement, and the two default
 * methods combine them.
 */
@Dao
interface MigrationDao {

    // Write
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertCalendars(calendars: List<RoomCalendar>)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertDevices(devices: List<RoomDevice>)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertUsers(users: List<RoomUser>)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertEvents(events: List<RoomEvent>)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertBreaks(breaks: List<RoomBreak>)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertNotifications(notifications: List<RoomNotification>)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertTemplates(templates: List<RoomTemplate>)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertRotations(rotations: List<RoomRotation>)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertRotationsDays(rotationsDays: List<RoomRotationDay>)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertReports(reports: List<RoomReport>)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertSyncTasks(syncTasks: List<RoomSyncRepetitiveQueue>)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertSyncMappings(syncMappings: List<RoomSyncMap>)

    /**
     * Each insert here runs as its own call, and this method carries no transaction annotation. If
     * one insert throws, the lists before it stay written and the rest are skipped, unless the
     * caller wraps this call in a transaction. An empty list inserts nothing.
     */
    suspend fun insertAll(
        calendars: List<RoomCalendar>,
        users: List<RoomUser>,
        devices: List<RoomDevice>,
        events: List<RoomEvent>,
        eventBreaks: List<RoomBreak>,
        templateBreaks: List<RoomBreak>,
        eventNotifications: List<RoomNotification>,
        templateNotifications: List<RoomNotification>,
        templates: List<RoomTemplate>,
        rotations: List<RoomRotation>,
        rotationsDays: List<RoomRotationDay>,
        reports: List<RoomReport>,
        syncTasks: List<RoomSyncRepetitiveQueue>,
        syncMappings: List<RoomSyncMap>,
    ) {
        insertUsers(users)
        insertCalendars(calendars)
        insertDevices(devices)
        insertTemplates(templates)
        // Template and event breaks share the breaks table and the same insert method. They are
        // split only so template breaks go in right after templates and event breaks right after
        // events; notifications follow the same pattern.
        insertBreaks(templateBreaks)
        insertNotifications(templateNotifications)
        insertEvents(events)
        insertBreaks(eventBreaks)
        insertNotifications(eventNotifications)
        insertRotations(rotations)
        insertRotationsDays(rotationsDays)
        insertSyncTasks(syncTasks)
        insertSyncMappings(syncMappings)
        insertReports(reports)
    }

    // Delete
    @Query("DELETE FROM events")
    suspend fun deleteAllEvents()

    @Query("DELETE FROM users")
    suspend fun deleteAllUsers()

    @Query("DELETE FROM calendars")
    suspend fun deleteCalendars()

    @Query("DELETE FROM devices")
    suspend fun deleteAllDevices()

    @Query("DELETE FROM templates")
    suspend fun deleteAllTemplates()

    @Query("DELETE FROM rotations")
    suspend fun deleteAllRotations()

    @Query("DELETE FROM rotation_days")
    suspend fun deleteAllRotationDays()

    @Query("DELETE FROM reports")
    suspend fun deleteAllReports()

    @Query("DELETE FROM breaks")
    suspend fun deleteAllBreaks()

    @Query("DELETE FROM event_notifications")
    suspend fun deleteAllNotifications()

    @Query("DELETE FROM invites")
    suspend fun deleteAllInvites()

    @Query("DELETE FROM authorized_users")
    suspend fun deleteAllAuthorizedUsers()

    @Query("DELETE FROM sqlite_sequence")
    suspend fun deleteSequences()

    // Operation
    @Transaction
    suspend fun wipeDatabase() {
        // These deletes run inside wipeDatabase's transaction, so the tables are emptied together,
        // or none are if an uncaught error occurs.
        deleteAllEvents()
        deleteAllTemplates()
        deleteAllRotations()
        deleteAllRotationDays()
        deleteAllReports()
        deleteAllBreaks()
        deleteAllNotifications()
        deleteCalendars()
        deleteAllUsers()
        deleteAllDevices()
        deleteAllInvites()
        deleteAllAuthorizedUsers()
        // sqlite_sequence holds the AUTOINCREMENT counters, and clearing it makes new ids start
        // over. Its exception is caught and only logged, so a failure here does not abort the
        // deletes above.
        try {
            deleteSequences()
        } catch (e: Exception) {
            Log.d("Failed to delete sequences: $e. Not critical")
        }
    }
}
