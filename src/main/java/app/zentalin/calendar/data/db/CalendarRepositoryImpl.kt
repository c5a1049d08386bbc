/*
 * Provides calendar data to the domain layer from the own-calendar DAO, turning table rows into
 * domain calendars and sorting them by name. Flow queries are mapped on each emission, while
 * suspend calls move DAO work onto the IO dispatcher. Writes started by the user run their DAO
 * steps inside withTransaction and post a DataChange only after that block returns, so listeners
 * see committed data. createDefaultCalendars seeds two calendars only into an empty table and
 * applies a stored preference once. deleteCalendar loads a calendar's events and templates first,
 * then passes them to deleteCalendarAndRelated inside a transaction.
 */
package app.zentalin.calendar.data.db

import android.content.Context
import app.zentalin.calendar.data.toDomain
import app.zentalin.calendar.data.toTable
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.common.data.WithTransaction
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.common.domain.DataChangeType
import app.zentalin.common.utils.Preferences
import app.zentalin.event.data.db.EventDao
import app.zentalin.event.data.db.EventTable
import app.zentalin.templates.data.db.TemplateDao
import app.zentalin.user.domain.UserRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import java.text.Collator

internal class CalendarRepositoryImpl(
    internal val withTransaction: WithTransaction,
    internal val ownCalendarDao: OwnCalendarDao,
    private val prefs: Preferences,
    private val context: Context,
    internal val dataChangeDelegator: DataChangeDelegator,
    internal val userRepository: UserRepository,
    internal val eventDao: EventDao,
    internal val templateDao: TemplateDao,
) : CalendarRepository {

    override fun observeCalendarsNotDeleted(): Flow<List<Calendar>> {
        // Rows are converted to domain models before sorting, so every emission is ordered by
        // domain name rather than by DAO order.
        return ownCalendarDao.observeCalendarsNotDeleted().map { it.map { table -> table.toDomain() }.sort() }
    }

    override fun observeCalendarsForTypeNotDeleted(type: CalendarType): Flow<List<Calendar>> {
        return ownCalendarDao.observeCalendarsForTypeNotDeleted(type)
            .map { it.map { table -> table.toDomain() }.sort() }
    }

    /**
     * The count is passed through unchanged, and no dispatcher switch is needed because the caller
     * collects the Flow.
     */
    override fun observeCalendarCountForTypeNotDeleted(type: CalendarType): Flow<Int> {
        return ownCalendarDao.observeCalendarCountForTypeNotDeleted(type)
    }

    override fun observeSelectedCalendarIds(): Flow<List<CalendarId>> {
        return ownCalendarDao.observeSelectedCalendarIds()
    }

    override suspend fun getCalendarCountForTypeNotDeleted(type: CalendarType): Int {
        return withContext(Dispatchers.IO) {
            ownCalendarDao.getCalendarCountForTypeNotDeleted(type)
        }
    }

    override suspend fun getCalendar(calendarId: CalendarId): Calendar? {
        return withContext(Dispatchers.IO) {
            ownCalendarDao.findCalendar(calendarId)?.toDomain()
        }
    }

    override suspend fun getCalendars(): List<Calendar> = withContext(Dispatchers.IO) {
        ownCalendarDao.getCalendars().map { it.toDomain() }.sort()
    }

    override suspend fun getCalendarsForTypeNotDeleted(type: CalendarType): List<Calendar> {
        return withContext(Dispatchers.IO) {
            ownCalendarDao.getCalendarsForTypeNotDeleted(type).map { it.toDomain() }.sort()
        }
    }

    /**
     * Returns one status per row from getCalendars, in DAO order without sorting.
     */
    override suspend fun getAllCalendarsSyncStatus(): List<SyncStatus> {
        return withContext(Dispatchers.IO) {
            ownCalendarDao.getCalendars().map { it.syncStatus }
        }
    }

    override suspend fun getSelectedCalendarIds(): List<CalendarId> {
        return withContext(Dispatchers.IO) {
            ownCalendarDao.getSelectedCalendarIds()
        }
    }

    override suspend fun findCalendarColors(type: CalendarType): List<String> {
        return withContext(Dispatchers.IO) {
            ownCalendarDao.findCalendarColors(type)
        }
    }

    /**
     * Only the raw value is passed down, so every row the DAO update matches gets the same status.
     */
    override suspend fun updateAllCalendarsSyncStatus(syncStatus: SyncStatus) {
        withContext(Dispatchers.IO) {
            ownCalendarDao.updateSyncStatus(syncStatus.value)
        }
    }

    override suspend fun updateSelected(calendarId: CalendarId, selected: Boolean) {
        withContext(Dispatchers.IO) {
            ownCalendarDao.updateSelected(calendarId, selected)
        }
    }

    override suspend fun updateSelected(calendarIds: List<CalendarId>, selected: Boolean) {
        withContext(Dispatchers.IO) {
            ownCalendarDao.updateSelected(calendarIds, selected)
        }
    }

    override suspend fun createDefaultCalendars() {
        withContext(Dispatchers.IO) {
            // Any existing row ends the call at once, so repeated calls create nothing and leave
            // the migration flag alone.
            if (ownCalendarDao.getCalendars().isNotEmpty()) return@withContext

            // The fixed row ids 1 and 2 go to toTable, so the two defaults always get the same
            // ids.
            val defaultCalendar = Calendar.createDefaultJob(context.resources).toTable(1L)
            var legacyEventsCalendar = Calendar.createDefaultEventsCalendar(context.resources).toTable(2L)
            // One-time carry-over of the legacy skip-Zentalin setting to the events calendar
            if (prefs.skipZentalinNeedsMigration) {
                // The stored skip setting is inverted: a skip value of true gives selected false.
                legacyEventsCalendar = legacyEventsCalendar.copy(selected = !prefs.legacyCalendarSkipZentalin)
                // The flag is cleared before the inserts run, so no later call applies the setting
                // again.
                prefs.skipZentalinNeedsMigration = false
            }
            // Both inserts share one transaction, so either both default calendars are stored or
            // neither is.
            withTransaction {
                ownCalendarDao.insertAndReplace(defaultCalendar)
                ownCalendarDao.insertAndReplace(legacyEventsCalendar)
            }
        }
    }

    override suspend fun createCalendar(calendar: Calendar) {
        withContext(Dispatchers.IO) {
            createCalendarAndNotify(calendar)
        }
    }

    override suspend fun updateCalendarNameAndColor(calendarId: CalendarId, newName: String, newColor: String) {
        withContext(Dispatchers.IO) {
            withTransaction {
                // The row id is looked up first because modifiedLocally takes row ids, not
                // calendar ids.
                val id = ownCalendarDao.requireCalendarId(calendarId)
                ownCalendarDao.updateNameAndColor(calendarId, newName, newColor)
                ownCalendarDao.modifiedLocally(listOf(id))
            }
            // The change is posted after the transaction block, outside it, with the calendar's
            // uuid as its only content.
            dataChangeDelegator.post(
                DataChange(
                    calendarUuids = listOf(calendarId.value),
                    source = DataChangeSource.User,
                    type = DataChangeType.Update,
                )
            )
        }
    }

    override suspend fun deleteCalendar(calendar: Calendar) {
        withContext(Dispatchers.IO) {
            // Whether the user has an account decides the cloudSyncActive flag passed to
            // deleteCalendarAndRelated.
            val supportsDeletedRows = userRepository.hasAccount()
            // An unknown calendar ends the call silently, and no DataChange is posted.
            val calendarTable = ownCalendarDao.findCalendar(calendar.calendarId) ?: return@withContext
            val eventTablesToDelete = mutableListOf<EventTable>()
            val fullyRemoteEventTablesToDelete = mutableListOf<EventTable>()
            val eventTablesToDeleteReminders = mutableListOf<EventTable>()
            val fullyRemoteEventTables = mutableListOf<EventTable>()
            // Events and templates are read before the transaction, and these same lists are used
            // again for the uuids posted afterwards.
            val calendarEventTables = eventDao.findEventsForCalendar(calendarTable.id)
            val calendarTemplateTables = templateDao.findTemplatesForCalendar(calendarTable.id)
            withTransaction {
                deleteCalendarAndRelated(
                    cloudSyncActive = supportsDeletedRows,
                    calendarToDelete = calendarTable,
                    events = calendarEventTables,
                    eventsToUpdate = eventTablesToDeleteReminders,
                    eventsToDelete = eventTablesToDelete,
                    templates = calendarTemplateTables,
                    templatesToUpdate = mutableListOf(),
                    templatesToDelete = mutableListOf(),
                )
            }
            // The posted change lists every event and template uuid loaded for the calendar, and
            // its type is Update.
            dataChangeDelegator.post(
                DataChange(
                    eventUuids = calendarEventTables.map { it.eventUuid },
                    templateUuids = calendarTemplateTables.map { it.templateUuid },
                    calendarUuids = listOf(calendar.calendarId.value),
                    source = DataChangeSource.User,
                    type = DataChangeType.Update,
                )
            )
        }
    }

    /**
     * Collator.getInstance uses the default locale, so names compare by language rules instead of
     * raw char codes; sortedWith is stable, so calendars with equal names keep the order the DAO
     * gave them.
     */
    private fun List<Calendar>.sort() =
        sortedWith(compareBy(Collator.getInstance()) { it.name })
}
