/*
 * Moves sync state between the local database and the cloud for four record kinds: events,
 * templates, rotations and reports. The find methods read pending rows through syncDao and map
 * them to domain models. The update methods make one syncDao call per kind, passing a kind string
 * with that kind's ids. createFromCloud applies incoming records kind by kind: existing rows are
 * fetched and keyed by uuid first, then handed with the incoming list to an InTransaction helper
 * inside a withTransaction block.
 */
package app.zentalin.cloud.data

import app.zentalin.calendar.data.db.CalendarDao
import app.zentalin.calendar.data.db.EventTable
import app.zentalin.calendar.data.db.toDomain
import app.zentalin.calendar.domain.models.Event
import app.zentalin.calendar.domain.models.EventType
import app.zentalin.calendar.domain.models.Rotation
import app.zentalin.cloud.domain.SyncRepository
import app.zentalin.common.data.WithTransaction
import app.zentalin.common.utils.Log
import app.zentalin.reports.data.db.ReportDao
import app.zentalin.reports.data.db.toDomain
import app.zentalin.reports.domain.Report
import app.zentalin.rotations.data.db.RotationDao
import app.zentalin.rotations.data.db.toDomain
import app.zentalin.templates.data.db.TemplateDao
import app.zentalin.templates.data.db.toDomain
import app.zentalin.templates.domain.Template
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class SyncRepositoryImpl(
    private val syncDao: SyncDao,
    internal val calendarDao: CalendarDao,
    internal val templateDao: TemplateDao,
    internal val rotationDao: RotationDao,
    internal val reportDao: ReportDao,
    private val withTransaction: WithTransaction
) : SyncRepository {

    override suspend fun findEventsForSync(): List<Event> {
        return syncDao.findEventsForSync().map { it.toDomain() }
    }

    override suspend fun findTemplatesForSync(): List<Template> {
        return syncDao.findTemplatesForSync().map { it.toDomain() }
    }

    override suspend fun findRotationsForSync(): List<Rotation> {
        return syncDao.findRotationsForSync().map { it.toDomain() }
    }

    override suspend fun findReportsForSync(): List<Report> {
        return syncDao.findReportsForSync().map { it.toDomain() }
    }

    override suspend fun updateAsPotentiallyCloudOnServer(
        eventIds: List<String>,
        templateIds: List<String>,
        rotationIds: List<String>,
        reportIds: List<String>
    ) {
        // The kind string picks the record type, and the calls run in sequence, so each list is
        // marked independently and an empty list is still passed through.
        syncDao.updateAsPotentiallyOnServer("event", eventIds)
        syncDao.updateAsPotentiallyOnServer("template", templateIds)
        syncDao.updateAsPotentiallyOnServer("rotation", rotationIds)
        syncDao.updateAsPotentiallyOnServer("report", reportIds)
    }

    override suspend fun updateAfterCloudCreateOrUpdate(
        eventIds: List<String>,
        templateIds: List<String>,
        rotationIds: List<String>,
        reportIds: List<String>,
        modificationIds: Map<String, Double>
    ) {
        // The same modificationIds map goes to every kind, so its String keys are looked up
        // regardless of record type.
        syncDao.updateAfterCloudCreateOrUpdate("event", eventIds, modificationIds)
        syncDao.updateAfterCloudCreateOrUpdate("template", templateIds, modificationIds)
        syncDao.updateAfterCloudCreateOrUpdate("rotation", rotationIds, modificationIds)
        syncDao.updateAfterCloudCreateOrUpdate("report", reportIds, modificationIds)
    }

    override suspend fun updateAfterCloudDelete(
        eventIds: List<String>,
        templateIds: List<String>,
        rotationIds: List<String>,
        reportIds: List<String>
    ) {
        syncDao.updateAfterCloudDelete("event", eventIds)
        syncDao.updateAfterCloudDelete("template", templateIds)
        syncDao.updateAfterCloudDelete("rotation", rotationIds)
        syncDao.updateAfterCloudDelete("report", reportIds)
    }

    override suspend fun createFromCloud(
        events: List<Event>?,
        templates: List<Template>?,
        rotations: List<Rotation>?,
        reports: List<Report>?,
        isInitialSync: Boolean
    ) {
        // Templates go first because event handling looks up shift templates through templateDao
        // by uuid, so templates arriving in the same sync are already stored when events are
        // applied. A null or empty list skips that kind entirely.
        templates?.takeIf { it.isNotEmpty() }?.let { createUpdateOrDeleteTemplatesFromCloud(it) }
        events?.takeIf { it.isNotEmpty() }?.let {
            createUpdateOrDeleteEventsFromCloud(it, isInitialSync)
        }
        rotations?.takeIf { it.isNotEmpty() }?.let { createUpdateOrDeleteTemplateRotationsFromCloud(it) }
        reports?.takeIf { it.isNotEmpty() }?.let { createUpdateOrDeleteReportsFromCloud(it) }
    }

    private suspend fun findExistingEvents(uuids: List<String>): List<EventTable> {
        // Query in chunks of 999 uuids, one bind parameter per event.
        val chunks = uuids.chunked(999)
        val deferredExistingEvents: MutableList<Deferred<List<EventTable>>> = mutableListOf()
        // coroutineScope returns only after every async query has finished; if one fails, the
        // others are cancelled and the error propagates from here.
        coroutineScope {
            chunks.forEach { eventUuids ->
                deferredExistingEvents.add(async { calendarDao.findEventsByUuids(eventUuids) })
            }
        }
        // By this point every deferred has completed, so await does not suspend, and flatMap keeps
        // the results in chunk order.
        return deferredExistingEvents.flatMap { it.await() }
    }

    private suspend fun createUpdateOrDeleteEventsFromCloud(
        events: List<Event>,
        isInitialSync: Boolean
    ) {
        val logStart = Log.performanceStart()
        val logStartQuery = Log.performanceStart()
        // Rows are keyed by eventUuid; if two rows share a uuid, the later one wins.
        val existingEvents = findExistingEvents(events.map { it.uuid })
            .associateBy { it.eventUuid }

        // Only non-deleted shift events need their template loaded, and the set removes
        // duplicates, so three shifts sharing one template produce a single uuid in the query.
        val templateIds = events
            .filter { !it.deleted && it.eventType == EventType.shift }
            .map { it.template.uuid }
            .toSet()
        val templates = templateDao
            .findByUuids(templateIds.toList())
            .associateBy { it.templateUuid }

        // This timing covers both the event lookup and the template lookup, taken before any
        // write.
        Log.performance(
            "SyncRepositoryImpl createUpdateOrDeleteEventsFromCloud query time",
            logStartQuery
        )
        // All reads happen before the transaction, so the transaction block only does the writes,
        // using the prefetched maps for existing events and templates.
        withTransaction {
            updateEventsFromCloudInTransaction(events, existingEvents, isInitialSync, this, templates)
        }
        Log.performance(
            "SyncRepositoryImpl createUpdateOrDeleteEventsFromCloud time",
            logStart
        )
    }

    private suspend fun createUpdateOrDeleteTemplatesFromCloud(templates: List<Template>) {
        // Unlike the event path, this lookup runs before logStart, so the logged time measures
        // only the transaction.
        val existingTemplates = templateDao
            .findByUuids(templates.map { it.uuid })
            .associateBy { it.templateUuid }
        val logStart = Log.performanceStart()
        withTransaction {
            updateTemplatesFromCloudInTransaction(templates, existingTemplates, this)
        }
        Log.performance(
            "SyncRepositoryImpl createUpdateOrDeleteTemplatesFromCloud time",
            logStart
        )
    }

    private suspend fun createUpdateOrDeleteTemplateRotationsFromCloud(rotations: List<Rotation>) {
        // Rotation rows are keyed by the nested rotation's rotationUuid, matching the uuid of each
        // incoming Rotation.
        val existingRotations = rotationDao
            .findRotationsByUuids(rotations.map { it.uuid })
            .associateBy { it.rotation.rotationUuid }
        val logStart = Log.performanceStart()
        withTransaction {
            updateTemplateRotationsFromCloudInTransaction(rotations, existingRotations, this)
        }
        Log.performance(
            "SyncRepositoryImpl createUpdateOrDeleteTemplateRotationsFromCloud time",
            logStart
        )
    }

    private suspend fun createUpdateOrDeleteReportsFromCloud(
        reports: List<Report>
    ) {
        val reportUuids = reports.map { it.uuid }
        // Existing reports are keyed by reportUuid so the transaction helper can match each
        // incoming report to its stored row.
        val existingReports = reportDao.findReportsByUuids(reportUuids).associateBy { it.reportUuid }

        val logStart = Log.performanceStart()
        withTransaction {
            updateReportsFromCloudInTransaction(
                reports,
                existingReports,
                this
            )
        }
        Log.performance("SyncRepositoryImpl createUpdateOrDeleteReportsFromCloud time", logStart)
    }
}
