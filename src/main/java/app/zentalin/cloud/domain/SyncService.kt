/*
 * Pulls cloud changes into one calendar and pushes locally pending objects of five kinds in one
 * crud request. syncPull checks the per-calendar shouldSync, builds a SyncRequest from the
 * calendar's sync state, maps the response to domain objects, stores them, posts a DataChange and
 * then records the calendar's status. syncPush loads pending events, templates, rotations, reports
 * and calendars and classifies them with mapToCrudRequest. It marks creations before sending,
 * drops empty sub-requests, sends, and applies the server's reply. The didMergeOnLogin flag is
 * shared state: it is sent with the next crud call and cleared only once that call returns.
 */
package app.zentalin.cloud.domain

import android.content.Context
import app.zentalin.calendar.data.toJson
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.cloud.data.rest.CloudObjectJson
import app.zentalin.cloud.data.rest.SyncApi
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.common.data.rest.CloudObjectCrudRequest
import app.zentalin.common.data.rest.CrudRequest
import app.zentalin.common.data.rest.CrudResponse
import app.zentalin.common.data.rest.SyncRequest
import app.zentalin.common.data.rest.ensureCancellation
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.common.domain.model.CloudObject
import app.zentalin.common.extensions.isNetworkReachable
import app.zentalin.common.ui.widget.settings.WidgetCalendarConfig
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.event.data.mappers.toDomain
import app.zentalin.event.data.mappers.toJson
import app.zentalin.reports.data.mappers.toDomain
import app.zentalin.reports.data.mappers.toJson
import app.zentalin.rotations.data.mappers.toDomain
import app.zentalin.rotations.data.mappers.toJson
import app.zentalin.templates.data.mappers.toDomain
import app.zentalin.templates.data.mappers.toJson
import app.zentalin.user.domain.UserRepository
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Date

class SyncService(
    private val context: Context,
    private val cloudSyncRepository: CloudSyncRepository,
    private val userRepository: UserRepository,
    private val syncApi: SyncApi,
    private val dataChangeDelegator: DataChangeDelegator,
    private val prefs: Preferences,
) {
    /**
     * Passed to syncApi.crud and reset to false only after a crud call returns without throwing,
     * so a failed push sends the same value again on the next attempt.
     */
    var didMergeOnLogin: Boolean = false

    /**
     * Account- and network-level check, true only when both hold; it is separate from the private
     * per-calendar overload that syncPull uses.
     */
    suspend fun shouldSync(): Boolean {
        return userRepository.hasAccount() && context.isNetworkReachable()
    }

    suspend fun syncPull(calendar: Calendar) {
        try {
            // A skipped calendar returns here without any status update, so its stored status and
            // sync date stay as they were.
            if (!shouldSync(calendar)) {
                return
            }

            // A null lastSyncDate marks a calendar that was never pulled; createFromCloud receives
            // this as firstSyncPull.
            val firstSyncPull = calendar.lastSyncDate == null


            // The request covers exactly one calendar: its last sync date, owner, schema version
            // and a one-element id list.
            val syncRequest = SyncRequest(
                calendar.lastSyncDate,
                calendar.ownerUserId,
                listOf(calendar.calendarId.value),
                calendar.lastSyncSchemaVersion,
            )
            val response = syncApi.sync(syncRequest, calendar.selected)
            // Lists the response omits stay null when handed to createFromCloud; only the
            // DataChange below turns them into empty lists. Events and templates are mapped with
            // the owner id, rotations and reports without it.
            val events = response.events?.map { it.toDomain(calendar.ownerUserId) }
            val templates = response.templates?.map { it.toDomain(calendar.ownerUserId) }
            val templateRotations = response.templateRotations?.map { it.toDomain() }

            val reports = response.reports?.map { it.toDomain() }
            cloudSyncRepository.createFromCloud(
                calendar.ownerUserId,
                calendar.calendarId,
                events,
                templates,
                templateRotations,
                reports,
                firstSyncPull,
            )
            // Observers are notified only after the objects are stored, with every changed uuid
            // tagged as DataChangeSource.Cloud.
            dataChangeDelegator.post(
                DataChange(
                    events?.map { it.uuid } ?: emptyList(),
                    templates?.map { it.uuid } ?: emptyList(),
                    templateRotations?.map { it.uuid } ?: emptyList(),
                    reports?.map { it.uuid } ?: emptyList(),
                    source = DataChangeSource.Cloud,
                ),
            )

            // On success the server's lastSync is passed as the calendar's sync date, whereas the
            // error path below passes the calendar's existing lastSyncDate.
            cloudSyncRepository.updateCalendarAfterSync(
                calendar.ownerUserId,
                calendar.calendarId,
                SyncStatus.active,
                response.lastSync,
            )

            // Device time of the last pull that got through every step above; it is not touched on
            // failure or skip.
            prefs.lastSyncLocalDate = Date()
        } catch (e: Exception) {
            e.ensureCancellation()

            Log.e("Error while syncing calendar ${calendar.name} for owner ${calendar.ownerUserId ?: "null"}: $e")
            // The error status makes shouldSync(calendar) return true on the next pull no matter
            // how recent the last sync was. An unparsable lastSyncDate also ends up here, because
            // Instant.parse throws inside the try.
            cloudSyncRepository.updateCalendarAfterSync(calendar.ownerUserId, calendar.calendarId, SyncStatus.error, calendar.lastSyncDate)
        }
    }

    /**
     * Returns success also when nothing is pending, and failure only when the crud call throws.
     * Exceptions from the repository calls outside the try propagate to the caller.
     */
    suspend fun syncPush(): Result<Unit> {
        val measurement = Log.performanceStart()
        // Filled by mapToCrudRequest with uuid to localLastModified for every item of all five
        // kinds, deletes included, and handed to updateAfterCloudCreateOrUpdate after the reply.
        val itemsToSend = mutableMapOf<String, Double>()

        val events = cloudSyncRepository.findEventsForPush()
        val templates = cloudSyncRepository.findTemplatesForPush()
        val rotations = cloudSyncRepository.findRotationsForPush()
        val reports = cloudSyncRepository.findReportsForPush()
        val calendars = cloudSyncRepository.findCalendarForPush()

        Log.d("Sync push payload: ${events.size} events, ${templates.size} templates, ${rotations.size} rotations, ${reports.size} reports")

        // Declared as var so that empty sub-requests can be replaced by null further down.
        var crudRequestEvents: CloudObjectCrudRequest? = events.mapToCrudRequest(itemsToSend) { it.toJson() }
        var crudRequestTemplates: CloudObjectCrudRequest? = templates.mapToCrudRequest(itemsToSend) { it.toJson() }
        var crudRequestRotations: CloudObjectCrudRequest? = rotations.mapToCrudRequest(itemsToSend) { it.toJson() }
        var crudRequestReports: CloudObjectCrudRequest? = reports.mapToCrudRequest(itemsToSend) { it.toJson() }
        var crudRequestCalendars: CloudObjectCrudRequest? = calendars.mapToCrudRequest(itemsToSend) { it.toJson() }

        Log.d("event creates: ${crudRequestEvents?.create?.size}")

        // update states
        val creations = crudRequestEvents?.create?.map { it.uuid } ?: emptyList()
        val templateCreations = crudRequestTemplates?.create?.map { it.uuid } ?: emptyList()
        val rotationCreations = crudRequestRotations?.create?.map { it.uuid } ?: emptyList()
        val reportCreations = crudRequestReports?.create?.map { it.uuid } ?: emptyList()
        val calendarCreations = crudRequestCalendars?.create?.map { it.uuid } ?: emptyList()
        // Creations are marked before the request is sent, and the error path does not undo this.
        cloudSyncRepository.updateAsPotentiallyCloudOnServer(
            creations,
            templateCreations,
            rotationCreations,
            reportCreations,
            calendarCreations,
        )

        // avoid sending empty sub-requests to the server
        if (crudRequestEvents?.hasChanges() == false) {
            // mapToCrudRequest never returns null, so each of these checks really runs. A nulled
            // sub-request later gives an empty delete list, which is correct because it held no
            // deletes.
            crudRequestEvents = null
        }

        if (crudRequestTemplates?.hasChanges() == false) {
            crudRequestTemplates = null
        }

        if (crudRequestRotations?.hasChanges() == false) {
            crudRequestRotations = null
        }

        if (crudRequestReports?.hasChanges() == false) {
            crudRequestReports = null
        }

        if (crudRequestCalendars?.hasChanges() == false) {
            crudRequestCalendars = null
        }

        val crudRequest = CrudRequest(
            crudRequestEvents,
            crudRequestTemplates,
            crudRequestRotations,
            crudRequestReports,
            crudRequestCalendars,
        )

        // When all five sub-requests are null, no network call is made and calendars are not
        // marked active.
        if (!crudRequest.hasChanges()) {
            Log.d("crudRequest has no changes - skipping")
            return Result.success(Unit)
        }

        Log.performance("CloudSyncService curd pre processing time", measurement)
        val measurementPost = Log.performanceStart()




        Log.performance("CloudSyncService crud post processing time", measurementPost)
        val response: CrudResponse
        try {
            // perform request
            response = syncApi.crud(crudRequest, didMergeOnLogin)

            // didMergeOnLogin is now false
            didMergeOnLogin = false
        } catch (e: Exception) {
            e.ensureCancellation()

            // update state in case of error
            calendars.forEach {
                // Only the calendars in this push are set to error, keeping their previous sync
                // date; the other object kinds get no state change here.
                cloudSyncRepository.updateCalendarAfterSync(
                    it.ownerUserId,
                    it.calendarId,
                    SyncStatus.error,
                    it.lastSyncDate,
                )
            }

            Log.e("Error during Server request 'crud'", e)
            return Result.failure(e)
        }

        // update state: items created or updated on the server
        cloudSyncRepository.updateAfterCloudCreateOrUpdate(
            response.events ?: emptyList(),
            response.templates ?: emptyList(),
            response.templateRotations ?: emptyList(),
            response.reports ?: emptyList(),
            response.calendars ?: emptyList(),
            itemsToSend,
        )

        // update state: remove items deleted on server
        cloudSyncRepository.updateAfterCloudDelete(
            crudRequestEvents?.delete?.map { it.uuid } ?: emptyList(),
            crudRequestTemplates?.delete?.map { it.uuid } ?: emptyList(),
            crudRequestRotations?.delete?.map { it.uuid } ?: emptyList(),
            crudRequestReports?.delete?.map { it.uuid } ?: emptyList(),
            crudRequestCalendars?.delete?.map { it.uuid } ?: emptyList(),
        )

        // update state: mark calendars as synced
        calendars.forEach {
            // Pushed calendars are marked active with their own previous lastSyncDate, because the
            // crud reply gives no new sync date for them.
            cloudSyncRepository.updateCalendarAfterSync(
                it.ownerUserId,
                it.calendarId,
                SyncStatus.active,
                it.lastSyncDate,
            )
        }

        return Result.success(Unit)
    }

    /**
     * The branch order decides the kind. A null cloudId always means create and "?" always means
     * upsert, even when the object is deleted. Delete applies only to objects with a real cloudId.
     * For example, an item created and deleted before any push (cloudId null, deleted true) is
     * sent as a create. If the same uuid appears twice, the later item's timestamp overwrites the
     * earlier one in itemsToSend.
     */
    private fun <T : CloudObject> List<T>.mapToCrudRequest(
        itemsToSend: MutableMap<String, Double>,
        jsonObject: (T) -> CloudObjectJson,
    ): CloudObjectCrudRequest {
        val crudRequest = CloudObjectCrudRequest()
        forEach {
            if (it.cloudId == null) {
                crudRequest.addCreate(jsonObject(it))
            } else if (it.cloudId == "?") {
                crudRequest.addUpsert(jsonObject(it))
            } else if (it.deleted) {
                crudRequest.addDelete(jsonObject(it))
            } else {
                crudRequest.addUpdate(jsonObject(it))
            }
            itemsToSend[it.uuid] = it.localLastModified
        }
        return crudRequest
    }

    /**
     * Any one condition is enough, and || stops at the first true one, so the widget lookup runs
     * only when all the others are false. Example: a lastSyncDate 25 hours before now is before
     * now minus 24 hours, so the calendar counts as outdated and syncs.
     */
    private suspend fun shouldSync(calendar: Calendar): Boolean {
        // The default job calendar counts only when it has no owner; with an owner it must qualify
        // through another condition.
        val isDefaultCalendar = (calendar.calendarId == Calendar.DefaultJobCalendarId &&
            calendar.ownerUserId == null)
        val now = Instant.now()
        val lastSyncOutdated =
            calendar.lastSyncDate == null ||
            Instant.parse(calendar.lastSyncDate).isBefore(now.minus(24, ChronoUnit.HOURS))

        return isDefaultCalendar ||
            calendar.syncStatus == SyncStatus.error ||
            calendar.selected ||
            lastSyncOutdated ||
            isDisplayedOnWidget(calendar)
    }

    private suspend fun isDisplayedOnWidget(calendar: Calendar): Boolean {
        // Builds the same selection id that widgets store and looks for it among every widget's
        // saved ids, so a calendar shown on any widget stays fresh.
        val widgetId = WidgetCalendarConfig.zentalinSelectionId(
            calendar.calendarId,
            calendar.ownerUserId,
        )
        return WidgetCalendarConfig.loadAllWidgetZentalinSelectionIds(context).contains(widgetId)
    }
}
