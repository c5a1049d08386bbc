package app.zentalin.cloud.data.db

import androidx.room.Dao
import androidx.room.Query

/**
 * Each query covers a whole table with no user or calendar filter. Each wipe is a separate call,
 * so running several in a row is not one transaction.
 */
@Dao
interface GeneralDao {

    // --- Counts ---

    @Query("SELECT count(*) FROM ${EventTable.TABLE_NAME}")
    suspend fun countEvents(): Int

    /**
     * Skips rows flagged isDeleted, so the result can be lower than countEvents, which also counts
     * them.
     */
    @Query("SELECT count(*) FROM ${EventTable.TABLE_NAME} WHERE isDeleted = 0")
    suspend fun countEventsNotDeleted(): Int

    @Query("SELECT count(*) FROM ${ReportTable.TABLE_NAME}")
    suspend fun countReports(): Int

    @Query("SELECT count(*) FROM ${ShiftTemplateTable.TABLE_NAME}")
    suspend fun countTemplates(): Int

    @Query("SELECT count(*) FROM ${CalendarTable.TABLE_NAME}")
    suspend fun countCalendars(): Int

    // --- Last modified ---

    @Query("SELECT max(updatedAt) FROM ${EventTable.TABLE_NAME}")
    suspend fun getLastModifiedEvents(): Double?

    @Query("SELECT max(updatedAt) FROM ${ShiftTemplateTable.TABLE_NAME}")
    suspend fun getLastModifiedTemplates(): Double?

    // --- Full wipes ---

    @Query("DELETE FROM ${UsersTable.TABLE_NAME}")
    suspend fun deleteAllUsers()

    @Query("DELETE FROM ${AuthorizedUsersTable.TABLE_NAME}")
    suspend fun deleteAllAuthorizedUsers()

    @Query("DELETE FROM ${CalendarTable.TABLE_NAME}")
    suspend fun deleteAllCalendars()

    @Query("DELETE FROM ${SharedCalendarTable.TABLE_NAME}")
    suspend fun deleteAllSharedCalendars()

    @Query("DELETE FROM ${ShiftTemplateTable.TABLE_NAME}")
    suspend fun deleteAllTemplates()

    @Query("DELETE FROM ${SharedShiftTemplateTable.TABLE_NAME}")
    suspend fun deleteAllSharedTemplates()

    @Query("DELETE FROM ${EventTable.TABLE_NAME}")
    suspend fun deleteAllEvents()

    @Query("DELETE FROM ${SharedEventTable.TABLE_NAME}")
    suspend fun deleteAllSharedEvents()

    @Query("DELETE FROM ${ReportTable.TABLE_NAME}")
    suspend fun deleteAllReports()

    @Query("DELETE FROM ${BreakTable.TABLE_NAME}")
    suspend fun deleteAllBreaks()

    @Query("DELETE FROM ${InviteTable.TABLE_NAME}")
    suspend fun deleteAllInvites()

    /**
     * Clears the device row. A DeviceTable built afterwards without an explicit deviceId gets a
     * new random UUID.
     */
    @Query("DELETE FROM ${DeviceTable.TABLE_NAME}")
    suspend fun deleteAllDevices()

    @Query("DELETE FROM ${OwnerUsersTable.TABLE_NAME}")
    suspend fun deleteAllOwnerUsers()

    @Query("DELETE FROM ${RotationTable.TABLE_NAME}")
    suspend fun deleteAllRotations()

    @Query("DELETE FROM ${RotationDayTable.TABLE_NAME}")
    suspend fun deleteAllRotationDays()
}
