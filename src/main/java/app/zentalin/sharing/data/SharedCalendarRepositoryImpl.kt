package app.zentalin.sharing.data

import app.zentalin.calendar.data.db.OwnerUserDao
import app.zentalin.calendar.data.db.SharedCalendarDao
import app.zentalin.calendar.data.toDomain
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.OwnerUser
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.calendar.domain.models.OwnerUserWithCalendars
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.common.data.WithTransaction
import app.zentalin.sharing.data.toDomain
import app.zentalin.sharing.domain.SharedCalendarRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SharedCalendarRepositoryImpl(
    private val withTransaction: WithTransaction,
    internal val sharedCalendarDao: SharedCalendarDao,
    internal val ownerUserDao: OwnerUserDao
) : SharedCalendarRepository {

    /**
     * Every suspend method here wraps its DAO call in withContext(Dispatchers.IO), so callers can
     * invoke it from the main thread.
     */
    override suspend fun getSelectedOwnerIds(): List<OwnerUserId> = withContext(Dispatchers.IO) {
        sharedCalendarDao.getSelectedOwnerIds()
    }

    /**
     * This reads selected owner ids through ownerUserDao, while getSelectedOwnerIds uses
     * sharedCalendarDao, so the two come from different DAO queries.
     */
    override fun observeSelectedOwnerIds(): Flow<List<OwnerUserId>> {
        return ownerUserDao.observeSelectedOwnerUserIds()
    }

    override suspend fun getSelectedCalendars(): List<Calendar> = withContext(Dispatchers.IO) {
        sharedCalendarDao.getSelectedCalendars().map { it.toDomain() }
    }

    override fun observeSelectedCalendars(): Flow<List<Calendar>> {
        // Each emission is converted element by element, so a fresh domain list is built every
        // time the DAO emits.
        return sharedCalendarDao.observeSelectedCalendars().map { calendars ->
            calendars.map { it.toDomain() }
        }
    }

    override fun observeOwnersWithCalendars(): Flow<Map<OwnerUser, List<Calendar>>> {
        return ownerUserDao.observeOwnerUsersWithCalendars().map { pairs ->
            pairs.associate {
                val (owner, calendars) = it
                owner.toDomain() to calendars.map { calendar ->
                    calendar.toDomain()
                }
            }
        }
    }

    override fun observeOwnerWithCalendars(ownerUserId: OwnerUserId): Flow<OwnerUserWithCalendars?> {
        return ownerUserDao.observeOwnerWithCalendars(ownerUserId)
            .map { it?.toDomain() }
    }

    override suspend fun getOwnerUsers(): List<OwnerUser> = withContext(Dispatchers.IO) {
        ownerUserDao.getOwnerUsers().map { it.toDomain() }
    }

    override suspend fun getColor(ownerUserId: OwnerUserId): String? = withContext(Dispatchers.IO) {
        sharedCalendarDao.getColorForOwner(ownerUserId)
    }

    override suspend fun updateOwnerColor(ownerUserId: OwnerUserId, color: String) {
        withContext(Dispatchers.IO) {
            ownerUserDao.updateColor(ownerUserId, color)
        }
    }

    /**
     * Only the owner id reaches the DAO here; the overload below also passes a list of calendar
     * ids.
     */
    override suspend fun updateCalendarsSelected(ownerUserId: OwnerUserId, selected: Boolean) {
        withContext(Dispatchers.IO) {
            sharedCalendarDao.updateSharedCalendarSelected(ownerUserId, selected)
        }
    }

    override suspend fun updateCalendarsSelected(ownerUserId: OwnerUserId, calendarIds: List<CalendarId>, selected: Boolean) {
        withContext(Dispatchers.IO) {
            sharedCalendarDao.updateSharedCalendarSelected(ownerUserId, calendarIds, selected)
        }
    }

    override fun observeSharedCalendars(): Flow<List<Calendar>> {
        return sharedCalendarDao.observeSharedCalendars().map { calendars ->
            calendars.map { it.toDomain() }
        }
    }

    /**
     * Entries may be null and are returned exactly as the DAO supplies them.
     */
    override suspend fun getOwnerColors(): List<String?> = withContext(Dispatchers.IO) {
        sharedCalendarDao.getOwnerColors()
    }

    /**
     * This returns ids of calendars rather than a Boolean flag per calendar.
     */
    override suspend fun getCalendarsSelected(ownerUserId: OwnerUserId): List<CalendarId> =
        withContext(Dispatchers.IO) {
            sharedCalendarDao.getSelectedCalendarIds(ownerUserId)
        }

    override suspend fun updateAllCalendarsSyncStatus(syncStatus: SyncStatus) {
        withContext(Dispatchers.IO) {
            // A single DAO call applies the same status to every row it updates, with no per-owner
            // filter.
            sharedCalendarDao.updateAllSyncStatus(syncStatus)
        }
    }

    override suspend fun removeOwnerAndCalendars(ownerUserId: OwnerUserId) {
        withContext(Dispatchers.IO) {
            // Owner and its shared calendars are deleted together in one transaction
            withTransaction {
                ownerUserDao.deleteOwnerUser(ownerUserId)
                sharedCalendarDao.deleteSharedCalendarsForOwner(ownerUserId)
            }
        }
    }
}
