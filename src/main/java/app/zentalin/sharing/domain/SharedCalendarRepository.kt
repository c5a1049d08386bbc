/*
 * Declares storage access for calendars shared by other owners. The observe methods return Flows
 * for continuing updates, while the suspend get and update methods read or change data once.
 * SharingModuleImpl supplies SharedCalendarRepositoryImpl as the implementation.
 */
package app.zentalin.sharing.domain

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.OwnerUser
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.calendar.domain.models.OwnerUserWithCalendars
import app.zentalin.cloud.domain.models.SyncStatus

import kotlinx.coroutines.flow.Flow

interface SharedCalendarRepository {
    fun observeSharedCalendars(): Flow<List<Calendar>>
    fun observeOwnersWithCalendars(): Flow<Map<OwnerUser, List<Calendar>>>
    /**
     * Emits nullable values, so collectors must handle null.
     */
    fun observeOwnerWithCalendars(ownerUserId: OwnerUserId): Flow<OwnerUserWithCalendars?>
    fun observeSelectedCalendars(): Flow<List<Calendar>>
    fun observeSelectedOwnerIds(): Flow<List<OwnerUserId>>
    suspend fun getSelectedOwnerIds(): List<OwnerUserId>
    suspend fun getSelectedCalendars(): List<Calendar>
    suspend fun getOwnerColors(): List<String?>
    suspend fun getOwnerUsers(): List<OwnerUser>
    /**
     * Null when the owner has no color stored.
     */
    suspend fun getColor(ownerUserId: OwnerUserId): String?
    suspend fun updateCalendarsSelected(ownerUserId: OwnerUserId, selected: Boolean)
    /**
     * Differs from the two-argument overload only by the calendarIds list naming which calendars
     * to change.
     */
    suspend fun updateCalendarsSelected(ownerUserId: OwnerUserId, calendarIds: List<CalendarId>, selected: Boolean)
    suspend fun getCalendarsSelected(ownerUserId: OwnerUserId): List<CalendarId>
    suspend fun updateAllCalendarsSyncStatus(syncStatus: SyncStatus)
    suspend fun updateOwnerColor(ownerUserId: OwnerUserId, color: String)
    suspend fun removeOwnerAndCalendars(ownerUserId: OwnerUserId)
}
