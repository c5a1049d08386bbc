package app.zentalin.sharing.domain

import app.zentalin.cloud.domain.models.SyncStatus

import kotlinx.coroutines.flow.Flow

/**
 * observe* functions return Flows that keep emitting as data changes; the suspend get* functions
 * return a single snapshot.
 */
interface SharedCalendarRepository {
    fun observeSharedCalendars(): Flow<List<OwnerUserCalendarsData>>
    fun observeOwnersWithCalendars(): Flow<Map<OwnerUser, List<SharedCalendar>>>
    fun observeOwnerWithCalendars(ownerUserId: String): Flow<OwnerUserCalendarsData?>
    fun observeSelectedCalendars(): Flow<List<SharedCalendar>>
    fun observeSelectedOwnerIds(): Flow<List<String>>
    suspend fun getSelectedOwnerIds(): List<String>
    suspend fun getSelectedCalendars(): List<SharedCalendar>
    suspend fun getOwnerColors(): Map<String, String>
    suspend fun getOwnerUsers(): List<OwnerUser>
    /**
     * Returns Int, while getOwnerColors and updateOwnerColor use String colors.
     */
    suspend fun getColor(ownerUserId: String): Int
    suspend fun updateCalendarsSelected(ownerUserId: String, selected: Boolean)
    suspend fun updateCalendarsSelected(ownerUserId: String, calendarIds: List<String>, selected: Boolean)
    suspend fun getCalendarsSelected(ownerUserId: String): List<SharedCalendar>
    suspend fun updateAllCalendarsSyncStatus(syncStatus: SyncStatus)
    suspend fun updateOwnerColor(ownerUserId: String, color: String)
    suspend fun removeOwnerAndCalendars(ownerUserId: String)
}
