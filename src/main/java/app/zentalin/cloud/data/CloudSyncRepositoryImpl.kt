/*
 * Applies cloud sync results to the local Room database and reads the rows that still need
 * pushing. Pull results come in through calendar replacement and the createUpdateOrDelete helpers.
 * The template, rotation and report helpers skip rows whose isLocalDirty is true, so a local edit
 * made during a sync is not overwritten. Push results are recorded by comparing each row's current
 * local last-modified value with the value captured when the push started. Most public methods
 * move to Dispatchers.IO, and multi-row writes are wrapped in withTransaction so that a batch
 * commits or rolls back as a whole.
 */
package app.zentalin.cloud.data

import android.content.Context
import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.calendar.data.db.OwnCalendarDao
import app.zentalin.calendar.data.db.OwnerUserDao
import app.zentalin.calendar.data.db.SharedCalendarDao
import app.zentalin.calendar.data.toDomain
import app.zentalin.calendar.data.toTable
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarCloudUpdate
import app.zentalin.calendar.domain.models.CalendarSource
import app.zentalin.calendar.domain.models.OwnerUser
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.calendar.domain.models.OwnerWithCalendarUpdates
import app.zentalin.cloud.data.db.GeneralDao
import app.zentalin.cloud.data.rest.SyncSchema
import app.zentalin.cloud.domain.CloudSyncRepository
import app.zentalin.cloud.domain.models.LoginConflictData
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.common.data.WithTransaction
import app.zentalin.common.data.chunkedQuery
import app.zentalin.common.data.room.isLocalDirty
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.event.data.db.EventDao
import app.zentalin.event.data.mappers.toDomain
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventType
import app.zentalin.reports.data.db.ReportDao
import app.zentalin.reports.data.mappers.toData
import app.zentalin.reports.data.mappers.toDomain
import app.zentalin.reports.domain.Report
import app.zentalin.rotations.data.db.RotationDao
import app.zentalin.rotations.data.mappers.toData
import app.zentalin.rotations.data.mappers.toDomain
import app.zentalin.rotations.domain.models.Rotation
import app.zentalin.shared.data.mappers.toData
import app.zentalin.shared.domain.models.removeDuplicatesAndSort
import app.zentalin.sharing.data.db.OwnerUserTable
import app.zentalin.sharing.data.toTable
import app.zentalin.templates.data.db.TemplateDao
import app.zentalin.templates.data.mappers.toData
import app.zentalin.templates.data.mappers.toDomain
import app.zentalin.templates.domain.Template
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * Several DAOs and the context are internal rather than private, so code in the same module can
 * reach them, including the step objects this class passes itself to.
 */
internal class CloudSyncRepositoryImpl(
    internal val cloudSyncDao: CloudSyncDao,
    internal val eventDao: EventDao,
    internal val templateDao: TemplateDao,
    private val rotationDao: RotationDao,
    private val reportDao: ReportDao,
    private val withTransaction: WithTransaction,
    internal val generalDao: GeneralDao,
    internal val sharedCalendarDao: SharedCalendarDao,
    internal val ownCalendarDao: OwnCalendarDao,
    private val calendarRepository: CalendarRepository,
    private val prefs: Preferences,
    internal val context: Context,
    internal val ownerUserDao: OwnerUserDao,
) : CloudSyncRepository {
    /**
     * Runs on the IO dispatcher inside one transaction, so either every row is marked or, on
     * failure, none is.
     */
    override suspend fun markDataAsPotentiallyOnServer(): Unit = withContext(Dispatchers.IO) {
        withTransaction {
            markDataAsPotentiallyOnServerInDatabase()
        }
    }

    /**
     * Only touches default calendars, so the caller can prepare default and non-default calendars
     * separately with different cloudId or cloudInSync values.
     */
    override suspend fun prepareDefaultCalendarsForLogin(
        cloudId: String,
        cloudInSync: Boolean,
    ): Unit = withContext(Dispatchers.IO) {
        cloudSyncDao.markDefaultCalendarsBeforeLogin(cloudId, cloudInSync)
    }

    /**
     * Counterpart of prepareDefaultCalendarsForLogin for the remaining calendars; the DAO receives
     * the same two values unchanged.
     */
    override suspend fun prepareNonDefaultCalendarsForLogin(
        cloudId: String,
        cloudInSync: Boolean,
    ): Unit = withContext(Dispatchers.IO) {
        cloudSyncDao.markNonDefaultCalendarsBeforeLogin(cloudId, cloudInSync)
    }

    /**
     * The existing own calendars are loaded before the transaction and keyed by calendarId. The
     * step then decides per cloud calendar whether to insert or update, and records the kept ids
     * in updated. The result is read again after the commit, so it shows both the inserted and the
     * deleted rows.
     */
    override suspend fun replaceCalendarsFromCloud(
        calendars: List<CalendarCloudUpdate>
    ): List<Calendar> = withContext(Dispatchers.IO) {
        // load current calendars
        val existingCalendars =
            ownCalendarDao.getCalendars().associateBy { it.calendarId }

        // store updated calendars which will be kept
        val updated = mutableSetOf<CalendarId>()

        // update data: insert or update each cloud calendar and delete local ones the cloud no
        // longer has (ReplaceCalendarsFromCloudStep)
        withTransaction {
            // The step object is built and invoked at once inside the transaction, so its inserts,
            // updates and deletes commit together.
            ReplaceCalendarsFromCloudStep(
                calendars, existingCalendars, updated, this@CloudSyncRepositoryImpl
            )()
        }

        // return updated
        ownCalendarDao.getCalendars().map { it.toDomain() }
    }

    /**
     * Unlike most methods here, this one has no withContext(Dispatchers.IO) and runs only inside
     * withTransaction. The helper takes its arguments in a different order (isInitialSync before
     * calendarId, templates before events), so a change to either signature must keep this
     * positional call matched.
     */
    override suspend fun createFromCloud(
        ownerUserId: OwnerUserId?,
        calendarId: CalendarId,
        events: List<Event>?,
        templates: List<Template>?,
        rotations: List<Rotation>?,
        reports: List<Report>?,
        isInitialSync: Boolean,
    ) = withTransaction {
        createFromCloudInDatabase(ownerUserId, isInitialSync, calendarId, templates, events, rotations, reports)
    }

    /**
     * Read inside a transaction so the returned LoginConflictData is built from one consistent
     * view of the tables.
     */
    override suspend fun checkLocalData(): LoginConflictData = withContext(Dispatchers.IO) {
        withTransaction {
            checkLocalDataInDatabase()
        }
    }

    /**
     * All sync-related data is removed in one transaction, so a failure leaves it untouched.
     */
    override suspend fun deleteCloudSyncData(): Unit = withContext(Dispatchers.IO) {
        withTransaction {
            removeCloudSyncData()
        }
    }

    /**
     * The preference is switched off only after the transaction has finished. If the delete
     * throws, calendar sync stays enabled.
     */
    override suspend fun deleteLocalData(): Unit = withContext(Dispatchers.IO) {
        withTransaction {
            deleteLocalDataInDatabase()
        }
        prefs.disableCalendarSync()
    }

    /**
     * Deletes every calendar and owner user, then recreates the defaults in the same transaction.
     * If creating the defaults fails, the deletes roll back as well.
     */
    suspend fun resetCalendars() {
        withTransaction {
            generalDao.deleteAllCalendars()
            generalDao.deleteAllOwnerUsers()
            calendarRepository.createDefaultCalendars()
        }
    }

    /**
     * Sets cloudInSync to true with one DAO call per id, with no transaction and no dispatcher
     * switch. A failure partway leaves the earlier ids already updated. Empty lists make no calls.
     * Calendar ids are wrapped in CalendarId because that DAO method takes the typed id.
     */
    override suspend fun updateAfterCloudDelete(
        eventIds: List<String>,
        templateIds: List<String>,
        rotationIds: List<String>,
        reportIds: List<String>,
        calendarIds: List<String>,
    ) {
        for (eventId in eventIds) {
            cloudSyncDao.updateEventSetCloudInSync(eventId, true)
        }
        for (id in templateIds) {
            cloudSyncDao.updateTemplateSetCloudInSync(id, true)
        }
        for (id in rotationIds) {
            cloudSyncDao.updateRotationSetCloudInSync(id, true)
        }
        for (id in reportIds) {
            cloudSyncDao.updateReportSetCloudInSync(id, true)
        }
        for (id in calendarIds) {
            cloudSyncDao.updateCalendarSetCloudInSync(CalendarId(id), true)
        }
    }

    override suspend fun updateAsPotentiallyCloudOnServer(
        eventIds: List<String>,
        templateIds: List<String>,
        rotationIds: List<String>,
        reportIds: List<String>,
        calendarIds: List<String>,
    ) {
        // Each id gets the cloudId "?" and stays not in sync, so the next push sends it as an
        // upsert, wrapped in one transaction so all five kinds commit together.
        withTransaction {
            // Resolves to a different function that takes cloudSyncDao as its first argument, not
            // to this member, so it does not recurse.
            updateAsPotentiallyCloudOnServer(
                cloudSyncDao,
                eventIds,
                templateIds,
                rotationIds,
                reportIds,
                calendarIds,
            )
        }
    }

    /**
     * Rebuilds every shared calendar and owner from the server list while keeping local state
     * where a match exists. An owner is matched by userId and reuses its local row id. A calendar
     * is matched by calendarId within that owner and keeps its selection, sync status and schema
     * version. All tables are mapped before the transaction starts, which keeps the transaction
     * limited to writes.
     */
    override suspend fun replaceSharedCalendarsFromCloud(
        ownersWithCalendars: List<OwnerWithCalendarUpdates>,
    ): List<Calendar> = withContext(Dispatchers.IO) {
        // load current owners
        val existingOwnerUsers = ownerUserDao.findAll().associateBy { it.userId }

        // load current shared calendars
        val sharedCalendars: Map<OwnerUserId?, List<CalendarTable>> =
            sharedCalendarDao.getSharedCalendars().groupBy { it.ownerUserId }

        // map data
        val ownerTables = mutableListOf<OwnerUserTable>()
        // These collect every mapped row, across all owners, for the single write in the
        // transaction below.
        val sharedTables = mutableListOf<CalendarTable>()
        // Destructures each OwnerWithCalendarUpdates into its owner and its calendar list.
        for ((owner, calendars) in ownersWithCalendars) {
            // map + store owners
            val existingOwner = existingOwnerUsers[owner.userId]
            // Reusing the local row id makes the write update that owner in place; 0L marks a
            // brand-new owner.
            ownerTables.add(
                OwnerUser(owner.userId, owner.name, owner.color)
                    .toTable(existingOwner?.id ?: 0L)
            )

            // map calendars
            // existing entries related to owner
            val existingCalendars =
                sharedCalendars[owner.userId].orEmpty().associateBy { it.calendarId }
            // For a calendar the owner already had, the local selection is kept. For a new one,
            // the selection copies the owner's existing calendars: if A and B are both selected, a
            // new C is selected; if B is unselected, C is not. An owner with no local calendars
            // gives null from the map, so C is unselected. The lastSyncDate is kept only when
            // reSyncDate is unchanged; a changed reSyncDate or a new calendar gets null.
            for (cloudCal in calendars) {
                val existing = existingCalendars[cloudCal.calendarId]

                // we already have a match with the same reSyncDate -> keep the same lastSyncDate
                val lastSyncDate = if (
                    existing?.reSyncDate == cloudCal.reSyncDate && existing != null
                ) existing.lastSyncDate else null

                // either keep the same local selection or select new calendars only when all calendars of the owner are selected
                val selected = existing?.selected
                    ?: sharedCalendars[owner.userId]?.all { it.selected }
                    ?: false

                // keep previous status or mark as "not_active"
                val syncStatus = existing?.syncStatus ?: SyncStatus.not_active

                // The constructor arguments are positional, so their order must follow the
                // Calendar constructor exactly. The schema version comes from the existing row, or
                // SyncSchema.Current.version for a new calendar.
                val calendar = Calendar(
                    cloudCal.calendarId,
                    owner.userId,
                    cloudCal.name,
                    cloudCal.type,
                    cloudCal.color,
                    selected,
                    syncStatus,
                    lastSyncDate,
                    cloudCal.reSyncDate,
                    existing?.lastSyncSchemaVersion ?: SyncSchema.Current.version,
                    CalendarSource.Zentalin,
                    false,
                    "1",
                    true,
                    cloudCal.localLastModified,
                    cloudCal.cloudLastModified,
                    false,
                )
                // With an existing id, insertAll (INSERT OR REPLACE) overwrites that row. With 0L,
                // the row is treated as having no id yet.
                sharedTables.add(calendar.toTable(existing?.id ?: 0L))
            }
        }

        // update data: the server's owners and calendars replace the local ones, so those it no
        // longer lists go (ReplaceSharedCalendarsFromCloudStep)
        withTransaction {
            // Owners and calendars are written in one transaction, so the owner rows and their
            // calendar rows never diverge after a failure.
            ReplaceSharedCalendarsFromCloudStep(this@CloudSyncRepositoryImpl, ownerTables, sharedTables)()
        }

        // this can be more optimized, instead of loading all calendars again
        sharedCalendarDao.getSharedCalendars().map { it.toDomain() }
    }

    /**
     * Each find*ForPush method reads the rows its DAO query selects for sync on the IO dispatcher
     * and maps them to domain models; the next four follow the same pattern.
     */
    override suspend fun findEventsForPush() = withContext(Dispatchers.IO) {
        cloudSyncDao.findEventsForSync().map { it.toDomain() }
    }

    override suspend fun findCalendarForPush() = withContext(Dispatchers.IO) {
        cloudSyncDao.findCalendarsForSync().map { it.toDomain() }
    }

    override suspend fun findTemplatesForPush() = withContext(Dispatchers.IO) {
        cloudSyncDao.findTemplatesForSync().map { it.toDomain() }
    }

    override suspend fun findRotationsForPush() = withContext(Dispatchers.IO) {
        cloudSyncDao.findRotationsForSync().map { it.toDomain() }
    }

    override suspend fun findReportsForPush() = withContext(Dispatchers.IO) {
        cloudSyncDao.findReportsForSync().map { it.toDomain() }
    }

    /**
     * Returns every shared calendar the DAO selects for pulling, without filtering by owner.
     */
    override suspend fun findAllSharedCalendarsForSyncPull() =
        withContext(Dispatchers.IO) {
            cloudSyncDao.getSharedCalendarsForPull().map { it.toDomain() }
        }

    /**
     * Same as the method above, but the DAO query is restricted to the given owner ids.
     */
    override suspend fun findSharedCalendarsForSyncPull(
        ownerIds: Set<OwnerUserId>,
    ) = withContext(Dispatchers.IO) {
        cloudSyncDao.getSharedCalendarsForPull(ownerIds).map { it.toDomain() }
    }

    /**
     * Passes the status and lastSync straight to the DAO for the one calendar identified by owner
     * and calendar id; a null lastSync is forwarded as null.
     */
    override suspend fun updateCalendarAfterSync(
        ownerUserId: OwnerUserId?,
        calendarId: CalendarId,
        syncStatus: SyncStatus,
        lastSync: String?,
    ): Unit = withContext(Dispatchers.IO) {
        cloudSyncDao.updateCalendarAfterSync(
            ownerUserId,
            calendarId,
            syncStatus,
            lastSync,
        )
    }

    /**
     * Returns the DAO's Flow as is; the function is not suspend, so no dispatcher switch happens
     * here.
     */
    override fun observeHasPendingCloudSyncChanges(): Flow<Boolean> =
        cloudSyncDao.observeHasPendingCloudSyncChanges()

    override suspend fun updateSyncStatusForAllCalendars(
        syncStatus: SyncStatus,
    ): Unit = withContext(Dispatchers.IO) {
        cloudSyncDao.updateSyncStatusForAllCalendars(syncStatus = syncStatus)
    }

    /**
     * Handles the five kinds one after another, and the private helper opens its own transaction
     * for each kind, so there are five separate commits. All kinds share one modificationIds map
     * keyed by uuid. The calendar lambdas wrap the String id in CalendarId for the typed DAO
     * methods.
     */
    override suspend fun updateAfterCloudCreateOrUpdate(
        eventIds: List<String>,
        templateIds: List<String>,
        rotationIds: List<String>,
        reportIds: List<String>,
        calendarIds: List<String>,
        modificationIds: Map<String, Double>, // used to see if local modifications happened during the sync process
    ) {
        updateAfterCloudCreateOrUpdate(
            eventIds,
            modificationIds,
            cloudSyncDao::getEventLocalLastModified,
            cloudSyncDao::updateEventSetCloudInSync,
            cloudSyncDao::updateEventSetCloudId,
        )
        updateAfterCloudCreateOrUpdate(
            templateIds,
            modificationIds,
            cloudSyncDao::getTemplateLocalLastModified,
            cloudSyncDao::updateTemplateSetCloudInSync,
            cloudSyncDao::updateTemplateSetCloudId,
        )
        updateAfterCloudCreateOrUpdate(
            rotationIds,
            modificationIds,
            cloudSyncDao::getRotationLocalLastModified,
            cloudSyncDao::updateRotationSetCloudInSync,
            cloudSyncDao::updateRotationSetCloudId,
        )
        updateAfterCloudCreateOrUpdate(
            reportIds,
            modificationIds,
            cloudSyncDao::getReportLocalLastModified,
            cloudSyncDao::updateReportSetCloudInSync,
            cloudSyncDao::updateReportSetCloudId,
        )
        updateAfterCloudCreateOrUpdate(
            calendarIds,
            modificationIds,
            { cloudSyncDao.getCalendarLocalLastModified(CalendarId(it)) },
            { id, inSync -> cloudSyncDao.updateCalendarSetCloudInSync(CalendarId(id), inSync) },
            { id, cloudId -> cloudSyncDao.updateCalendarSetCloudId(CalendarId(id), cloudId) },
        )
    }

    /**
     * For every uuid, the cloudId is set to the uuid, and the row is marked in sync only if it was
     * not changed after the push captured it. Example: captured 1000.0 and current 1000.0 gives
     * true. An edit during the push that raises the value to 1005.0 gives false, so the row is
     * pushed again. A missing value on either side also gives false.
     */
    private suspend fun updateAfterCloudCreateOrUpdate(
        uuids: List<String>,
        modificationIds: Map<String, Double>,
        getLocalLastModified: suspend (String) -> Double?,
        updateCloudInSync: suspend (String, Boolean) -> Unit,
        updateCloudId: suspend (String, String) -> Unit,
    ) {
        withTransaction {
            for (uuid in uuids) {
                val localLastModified = getLocalLastModified(uuid)
                val modificationId = modificationIds[uuid]

                // Written whatever the in-sync result is, so the row keeps the server id even when
                // it must be pushed again.
                updateCloudId(uuid, uuid)

                // mark data to be in sync with cloud when nothing has been modified in between
                updateCloudInSync(
                    uuid,
                    localLastModified != null && modificationId != null && localLastModified <= modificationId,
                )
            }
        }
    }

    /**
     * All lookups run before the transaction, and only the writes happen inside it. Existing
     * events are fetched by uuid for this owner, calendars are keyed by calendarId, and templates
     * are limited to the ones referenced by live shift events.
     */
    internal suspend fun createUpdateOrDeleteEventsFromCloud(
        events: List<Event>,
        isInitialSync: Boolean,
        ownerUserId: OwnerUserId?,
        calendarId: CalendarId,
    ) {
        // Two timers are used: stable measures the whole method, queryTimer measures only the
        // lookups before the transaction.
        val stable = Log.performanceStart()
        val queryTimer = Log.performanceStart()

        // The uuid lookup goes through chunkedQuery with a per-chunk DAO call, then the results
        // are keyed by eventUuid for matching against the cloud events.
        val eventsKeys =
            chunkedQuery(events.map { it.uuid }) { eventDao.findEventsForUuids(it, ownerUserId?.value) }
                .associateBy { it.eventUuid }
        val calendarsKeys = cloudSyncDao.getCalendars(ownerUserId).associateBy { it.calendarId }

        // all events must belong to the requested owner
        check(events.all { it.calendar.ownerUserId == ownerUserId }) {
            "Sync: Some events have wrong ownerUserId"
        }

        // templates used by non-deleted shift events
        val shiftEvents = events.filter {
            // Deleted events and non-shift events need no template lookup, so they are left out of
            // the template query.
            !it.deleted && it.eventType == EventType.Shift
        }
        // A LinkedHashSet removes duplicate template uuids while keeping first-seen order, so each
        // template is queried once even when many events share it.
        val templateKeys = shiftEvents.mapTo(LinkedHashSet()) { it.template.uuid }
        val templates = templateDao.findTemplatesByUuid(templateKeys.toList(), ownerUserId)
            .associateBy { it.templateUuid }

        Log.performance("SyncRepositoryImpl createUpdateOrDeleteEventsFromCloud query time", queryTimer)

        // update data
        withTransaction {
            // Calls the overload that takes the prefetched maps; the check above has already
            // thrown IllegalStateException before any write if an owner did not match.
            createUpdateOrDeleteEventsFromCloud(events, eventsKeys, isInitialSync, templates, calendarsKeys)
        }
        Log.performance("SyncRepositoryImpl createUpdateOrDeleteEventsFromCloud time", stable)
    }

    /**
     * Checks that all templates belong to ownerUserId, then inserts or updates each template with
     * its breaks and notifications. No transaction is opened here. An empty list passes the check
     * and writes nothing.
     */
    internal suspend fun createUpdateOrDeleteTemplatesFromCloud(
        templateDto: List<Template>,
        ownerUserId: OwnerUserId?,
        calendarId: CalendarId,
    ) {
        // all templates must belong to the requested owner
        check(templateDto.all { it.calendar.ownerUserId == ownerUserId }) {
            "Sync: Some templates have wrong ownerUserId"
        }
        val templates =
            templateDao.findTemplatesByUuid(templateDto.map { it.uuid }, ownerUserId)
                .associateBy { it.templateUuid }
        val calendars = cloudSyncDao.getCalendars(ownerUserId).associateBy { it.calendarId }

        val queryTimer = Log.performanceStart()
        for (dto in templateDto) {
            val existing = templates[dto.uuid]
            // Requires calendarId to be among this owner's calendars; otherwise !! throws a
            // NullPointerException.
            val calendarTableId = calendars[calendarId]!!.id
            // A row changed locally after the sync started is left untouched and will be pushed
            // later instead.
            if (existing?.isLocalDirty == true) {
                // object has been modified after the sync started (ignore)
                continue
            } else if (existing == null) {
                // table entry does not exist for this uniqueId -> create
                val table = dto.toData(0L, calendarTableId)
                table.cloudInSync = true
                // The id returned by the insert links the new breaks and notifications to this
                // template.
                val templateId = templateDao.insertOrIgnore(table)
                val breaks = dto.breaks.map { it.toData(templateId = templateId) }
                // Notifications are deduplicated and sorted, then given id 0L so they are written
                // as new rows.
                val notifications = dto.notifications.removeDuplicatesAndSort()
                    .map { it.toData(0L, null, templateId) }
                eventDao.internalInsertBreaks(breaks)
                eventDao.internalInsertNotifications(notifications)
            } else {
                // table entry already exists -> adjust
                val templateId = existing.id
                val data = dto.toData(existing.id, calendarTableId)
                data.cloudInSync = true
                val breaks = dto.breaks.map { it.toData(templateId = templateId) }
                val notifications = dto.notifications.removeDuplicatesAndSort()
                    .map { it.toData(0L, null, templateId) }
                // A deleted template loses its breaks and notifications before the update and gets
                // none back afterwards. A live template has them replaced after the update.
                if (dto.deleted) {
                    templateDao.internalDeleteBreaksForTemplate(listOf(templateId))
                    templateDao.internalDeleteNotificationsForTemplate(listOf(templateId))
                }
                templateDao.updateOrIgnore(data)
                if (!dto.deleted) {
                    templateDao.internalReplaceBreaksForTemplate(templateId, breaks)
                    templateDao.internalReplaceNotificationsForTemplate(templateId, notifications)
                }
                // Runs after every update, so breaks and notifications left without an owner row
                // by the replace or delete above are removed.
                eventDao.deleteUnusedBreaks()
                eventDao.deleteUnusedNotifications()
            }
        }

        Log.performance("SyncRepositoryImpl createUpdateOrDeleteTemplatesFromCloud time", queryTimer)
    }

    /**
     * Rotations are matched only by uuid, with no owner check. A new rotation is inserted with its
     * days; an existing one is updated and its days are replaced.
     */
    internal suspend fun createUpdateOrDeleteTemplateRotationsFromCloud(
        rotationDto: List<Rotation>,
    ) {
        val rotations =
            rotationDao.findRotationsByUuids(rotationDto.map { it.uuid }).associateBy {
                it.rotation.rotationUuid
            }
        val queryTimer = Log.performanceStart()
        for (dto in rotationDto) {
            val existing = rotations[dto.uuid]
            // The dirty flag is read from the nested rotation row, because the lookup returns a
            // wrapper around it.
            if (existing?.rotation?.isLocalDirty == true) {
                // object has been modified after the sync started (ignore)
                continue
            } else if (existing == null) {
                // table entry does not exist for this uniqueId -> create
                val table = dto.toData(0L).copy(cloudInSync = true)
                // The inserted row's id is what the rotation day rows point to.
                val rotationId = rotationDao.insertOrIgnore(table)
                val days = dto.templateDays.map { it.toData(rotationId) }
                rotationDao.internalInsertRotationDays(days)
            } else {
                // table entry already exists -> adjust
                val rotationId = existing.rotation.id
                val data = dto.toData(rotationId).copy(cloudInSync = true)
                val days = dto.templateDays.map { it.toData(rotationId) }
                rotationDao.updateOrIgnore(data)
                // Receives the updated rotation row together with the fresh day rows to replace
                // the existing ones.
                rotationDao.internalReplaceDaysForRotation(data, days)
            }
        }

        Log.performance("SyncRepositoryImpl createUpdateOrDeleteTemplateRotationsFromCloud time", queryTimer)
    }

    /**
     * Reports have no child rows. Each cloud report is either inserted or updated by uuid, with
     * cloudInSync set, unless its local row is dirty.
     */
    internal suspend fun createUpdateOrDeleteReportsFromCloud(
        reportDto: List<Report>,
    ) {
        val reports = reportDao.findReportsByUuids(reportDto.map { it.uuid }).associateBy {
            it.reportUuid
        }
        val timer = Log.performanceStart()
        for (dto in reportDto) {
            val existing = reports[dto.uuid]
            if (existing?.isLocalDirty == true) {
                // object has been modified after the sync started (ignore)
                continue
            } else if (existing == null) {
                // table entry does not exist for this uniqueId -> create

                // insert
                val table = dto.toData(0L).copy(cloudInSync = true)
                // A new row uses id 0L; an existing one keeps its local id so the update targets
                // that row.
                reportDao.insertOrIgnore(table)
            } else {
                // table entry already exists -> adjust

                // update
                val data = dto.toData(existing.id).copy(cloudInSync = true)
                reportDao.updateOrIgnore(data)
            }
        }
        Log.performance("SyncRepositoryImpl createUpdateOrDeleteReportsFromCloud time", timer)
    }
}
