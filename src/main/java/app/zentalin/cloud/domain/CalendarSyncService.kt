/*
 * Keeps local calendar data in step with a server by pushing local edits as
 * create/upsert/update/delete batches and pulling server changes since the calendar's last sync
 * date. Local data changes trigger push-only runs, a websocket connection triggers push and pull,
 * and CHANGE operations from the websocket or a silent push trigger pull-only runs. Every trigger
 * goes through requestSync, which skips when there is no account or no network and queues runs
 * behind one mutex; doSync then pushes before pulling and records the outcome as the calendar's
 * sync status. Login-time helpers also query or delete cloud data using a bearer token from a
 * login response.
 */
package app.zentalin.cloud.domain

import app.zentalin.common.extensions.isNetworkReachable
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.cloud.data.rest.CloudObjectJson
import app.zentalin.cloud.data.rest.SyncApi
import app.zentalin.cloud.domain.models.LoginConflictData
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.cloud.silentpush.SilentPushHandler
import app.zentalin.cloud.silentpush.SilentPushMessage
import app.zentalin.cloud.websocket.WebSocketHandler
import app.zentalin.cloud.websocket.WebsocketMessage
import app.zentalin.cloud.websocket.WebsocketOp
import app.zentalin.common.data.rest.CloudObjectCrudRequest
import app.zentalin.common.data.rest.CrudRequest
import app.zentalin.common.data.rest.SyncRequest
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.common.domain.model.CloudObject
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.event.data.mappers.toDomain
import app.zentalin.event.data.mappers.toJson
import app.zentalin.event.domain.models.Event
import app.zentalin.reports.data.mappers.toDomain
import app.zentalin.reports.data.mappers.toJson
import app.zentalin.reports.domain.Report
import app.zentalin.rotations.data.mappers.toDomain
import app.zentalin.rotations.data.mappers.toJson
import app.zentalin.rotations.domain.models.Rotation
import app.zentalin.templates.data.mappers.toDomain
import app.zentalin.templates.data.mappers.toJson
import app.zentalin.templates.domain.Template
import app.zentalin.user.data.rest.LoginResponse
import app.zentalin.user.domain.UserRepository
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex

/**
 * Serves as a lifecycle observer, websocket handler and silent-push handler at once; local edits
 * only start pushes after onCreate has registered the data-change listener.
 */
class CalendarSyncService(
    private val calendarRepository: CalendarRepository,
    private val userRepository: UserRepository,
    private val cloudSyncRepository: CloudSyncRepository,
    private val context: Context,
    private val syncApi: SyncApi,
    private val deviceService: DeviceService,
    private val prefs: Preferences,
    private val appScope: CoroutineScope,
    private val dataChangeDelegator: DataChangeDelegator
) : DefaultLifecycleObserver, WebSocketHandler, SilentPushHandler {
    /**
     * Shared by all triggers so that only one doSync runs at a time; later callers suspend until
     * the current run ends instead of being dropped.
     */
    private val syncMutex = Mutex()

    /**
     * Only CHANGE is subscribed; handleChangeOperation still checks the op string itself.
     */
    override val wsOperations: Set<WebsocketOp> = setOf(WebsocketOp.CHANGE)

    /**
     * A failed push does not stop the pull, but any failure skips the device update and sets
     * status error. For example, with push=true and pull=false, a failed push gives status error
     * and no device update.
     */
    private suspend fun doSync(push: Boolean, pull: Boolean) {
        Log.d("Starting sync: push $push, pull $pull")
        val start = System.currentTimeMillis()

        var failed = false

        // -- push first, then pull
        if (push) {
            val pushed = syncPush()
            Log.d("Sync pushing")
            if (!pushed) {
                failed = true
            }
        }
        if (pull) {

            val pulled = syncPull()
            Log.d("Sync pulling")
            if (!pulled) {
                failed = true
            }
        }

        // -- Update device only after a successful sync
        if (!failed) {
            val r = deviceService.updateDevice()
            if (r.isFailure) {
                failed = true
            }
        }

        if (failed) {
            calendarRepository.updateCalendarSyncStatus(SyncStatus.error)
        } else {
            calendarRepository.updateCalendarSyncStatus(SyncStatus.active)
        }
        val end = System.currentTimeMillis()
        Log.d("Sync complete in ${end - start} ms")
    }

    /**
     * The order of checks decides the operation: a null cloudId always means create, even when the
     * item is also marked deleted, and "?" means upsert before the deleted flag is looked at. Only
     * the uuid is sent for deletes.
     */
    private fun <T : CloudObject> mapToCrudRequest(
        items: List<T>,
        modificationIds: MutableMap<String, Double>,
        jsonObject: (item: T) -> CloudObjectJson
    ): CloudObjectCrudRequest {
        val crudObjs = CloudObjectCrudRequest()
        items.forEach {
            if (it.cloudId == null) {
                // -- item is not in cloud - create on server
                crudObjs.addCreate(jsonObject(it))
            } else if (it.cloudId == "?") {
                // -- no certain item state - upsert on server
                crudObjs.addUpsert(jsonObject(it))
            } else if (it.deleted) {
                // -- item is marked as deleted
                crudObjs.addDelete(it.uuid)
            } else {
                // -- item is known in cloud - update on server
                crudObjs.addUpdate(jsonObject(it))
            }
            // One map is shared across all four calls in syncPush, so a uuid present in two types
            // keeps the later stamp; the map is handed to updateAfterCloudCreateOrUpdate after the
            // crud call.
            modificationIds[it.uuid] = it.localLastModified
        }
        return crudObjs
    }

    /**
     * A calendar with no lastSyncDate counts as a first sync and sends null, so the server decides
     * what a full pull contains. Only the network call is guarded: it returns false with nothing
     * stored, while exceptions from the repository calls below propagate out of doSync before the
     * status is set.
     */
    private suspend fun syncPull(): Boolean {
        val start = System.currentTimeMillis()
        val calendar = calendarRepository.getCalendar()
        val isFirstSync = calendar.lastSyncDate == null
        val response = try {
            syncApi.sync(SyncRequest(calendar.lastSyncDate, null, calendar.lastSyncSchemaVersion, null))
        } catch (e: Exception) {
            Log.e("Error during Server request 'sync'", e)
            return false
        }
        val processingPart = Log.performanceStart()
        val lastSync = response.lastSync

        val eventsFromCloud: List<Event>?
        val templatesFromCloud: List<Template>?
        val rotationsFromCloud: List<Rotation>?
        val reportsFromCloud: List<Report>?

        eventsFromCloud = response.events?.map { it.toDomain(null) }
        // A null list in the response means no data for that type and is passed on as null, not as
        // empty.
        templatesFromCloud = response.templates?.map { it.toDomain(null) }
        rotationsFromCloud = response.templateRotations?.map { it.toDomain() }
        reportsFromCloud = response.reports?.map { it.toDomain() }
        cloudSyncRepository.createFromCloud(
            null,
            eventsFromCloud,
            templatesFromCloud,
            rotationsFromCloud,
            reportsFromCloud,
            isFirstSyncDate = isFirstSync
        )

        // Tagged with source Cloud so the listener registered in onCreate ignores it; otherwise
        // pulled data would start a push run.
        dataChangeDelegator.post(
            DataChange(
                eventsFromCloud?.map { it.uuid } ?: emptyList(),
                templatesFromCloud?.map { it.uuid } ?: emptyList(),
                rotationsFromCloud?.map { it.uuid } ?: emptyList(),
                reportsFromCloud?.map { it.uuid } ?: emptyList(),
                DataChangeSource.Cloud
            )
        )

        // Runs only after the pulled data is stored and announced, so a failure above leaves the
        // calendar's sync data unchanged.
        calendarRepository.updateAfterSync(lastSync)
        prefs.setLastSyncLocalDate(Date())
        Log.performance("CloudSyncService sync processing time", processingPart)
        val end = System.currentTimeMillis()
        Log.d("Sync pull complete in ${end - start} ms")
        return true
    }

    /**
     * Reads every pending item of the four types, sends them in one crud request and then updates
     * local records from the response. A thrown request returns false; an empty request counts as
     * success.
     */
    private suspend fun syncPush(): Boolean {
        val processingPreL = Log.performanceStart()
        val modificationIds = mutableMapOf<String, Double>()
        val events = cloudSyncRepository.findEventsForSync()
        val templates = cloudSyncRepository.findTemplatesForSync()
        val rotations = cloudSyncRepository.findRotationsForSync()
        val reports = cloudSyncRepository.findReportsForSync()
        Log.d("Sync push payload: ${events.size} events, ${templates.size} templates, ${rotations.size} rotations, ${reports.size} reports")
        val eventCudObj =
            mapToCrudRequest<Event>(events, modificationIds) { it.toJson() }
        val templateCudObj =
            mapToCrudRequest<Template>(templates, modificationIds) { it.toJson() }
        val rotationCudObj =
            mapToCrudRequest<Rotation>(rotations, modificationIds) { it.toJson() }
        val reportCudObj =
            mapToCrudRequest<Report>(reports, modificationIds) { it.toJson() }
        Log.d("event creates: " + eventCudObj.create?.size)
        val createdEventUuids = eventCudObj.create?.map { it.uuid } ?: emptyList()
        val createdTemplateUuids = templateCudObj.create?.map { it.uuid } ?: emptyList()
        val createdRotationUuids = rotationCudObj.create?.map { it.uuid } ?: emptyList()
        val createdReportUuids = reportCudObj.create?.map { it.uuid } ?: emptyList()
        // This happens before the network call, so the created items are marked even if the crud
        // request later fails.
        cloudSyncRepository.updateAsPotentiallyCloudOnServer(createdEventUuids, createdTemplateUuids, createdRotationUuids, createdReportUuids)

        // Types without changes are sent as null rather than as empty requests.
        val eventChanges = if (eventCudObj.hasChanges()) eventCudObj else null
        val templateChanges = if (templateCudObj.hasChanges()) templateCudObj else null
        val rotationChanges = if (rotationCudObj.hasChanges()) rotationCudObj else null
        val reportChanges = if (reportCudObj.hasChanges()) reportCudObj else null
        val crudRequest = CrudRequest(
            eventChanges,
            templateChanges,
            rotationChanges,
            reportChanges
        )

        // Returning true lets doSync go on to pull and to the device update as if the push had
        // succeeded.
        if (!crudRequest.hasChanges()) {
            Log.d("crudRequest has no changes - skipping")
            return true
        }

        Log.performance("CloudSyncService curd pre processing time", processingPreL)
        // -- Changes found - start cloud sync
        val processingPostL = Log.performanceStart()
        Log.performance("CloudSyncService crud post processing time", processingPostL)

        val crudResponse = try {
            // The merge flag is only reset after the call returns, so after a failure it is sent
            // again on the next attempt.
            syncApi.crud(crudRequest, prefs.getDidMergeOnLogin())
        } catch (e: Exception) {
            Log.e("Error during Server request 'crud'", e)
            return false
        }

        prefs.setDidMergeOnLogin(false)

        // Missing response lists are treated as empty, so the repository is still called for every
        // type.
        val createdEvents = crudResponse.events ?: emptyList()
        val createdTemplates = crudResponse.templates ?: emptyList()
        val createdRotations = crudResponse.templateRotations ?: emptyList()
        val createdReports = crudResponse.reports ?: emptyList()

        // -- Get Created IDs from Server
        cloudSyncRepository.updateAfterCloudCreateOrUpdate(createdEvents,
            createdTemplates,
            createdRotations,
            createdReports,
            modificationIds)

        // Deletions come from the request that was sent, not from the response: every queued uuid
        // counts as deleted once the crud call has returned without an exception.
        val deletedEvents = eventChanges?.delete ?: emptyList()
        val deletedTemplates = templateChanges?.delete ?: emptyList()
        val deletedRotations = rotationChanges?.delete ?: emptyList()
        val deletedReports = reportChanges?.delete ?: emptyList()
        cloudSyncRepository.updateAfterCloudDelete(deletedEvents, deletedTemplates, deletedRotations, deletedReports)
        return true
    }

    /**
     * Exceptions from the API are not caught here and reach the caller. A missing username becomes
     * an empty string.
     */
    suspend fun checkCloudData(loginResponse: LoginResponse): LoginConflictData {
        val response = syncApi.checkCloudData(
            token = "Bearer ${loginResponse.accessToken}",
            userId = loginResponse.userId,
            deviceId = loginResponse.deviceId
        )

        return LoginConflictData(
            hasCloudData = response.hasCloudData,
            cloudUsername = loginResponse.username ?: "",
            cloudEventCount = response.eventCount,
            cloudLastModified = response.lastModified
        )
    }

    /**
     * No result is returned, so callers learn of failure only through exceptions thrown by the API
     * call.
     */
    suspend fun deleteCloudData(loginResponse: LoginResponse) {
        syncApi.deleteCloudData(
            token = "Bearer ${loginResponse.accessToken}",
            userId = loginResponse.userId,
            deviceId = loginResponse.deviceId
        )
    }

    /**
     * A server-side change only needs a pull; any op other than CHANGE is ignored.
     */
    suspend fun handleChangeOperation(op: String) {
        if (op == WebsocketOp.CHANGE.op) {
            requestSync(push = false, pull = true)
        }
    }

    /**
     * Silent pushes take the same path as websocket messages.
     */
    override suspend fun handleSilentPush(message: SilentPushMessage) {
        handleChangeOperation(message.op)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)

        // -- Start listening for local data changes
        dataChangeDelegator.addListener { change, _ ->
            if (change.source == DataChangeSource.Cloud) return@addListener
            // Each local change launches its own coroutine, so a burst of edits gives one queued
            // push run per change, serialized by the mutex.
            appScope.launch(Dispatchers.IO) {
                requestSync(push = true, pull = false)
            }
        }
    }

    /**
     * Like the overrides below, this only calls the default; no sync work depends on these
     * lifecycle events.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    /**
     * A skipped request returns without touching the sync status, so the calendar keeps its
     * previous status.
     */
    suspend fun requestSync(push: Boolean, pull: Boolean) {
        Log.d("Sync requested: push: $push, pull: $pull")
        if (!userRepository.hasAccount()) {
            return
        }
        if (!context.isNetworkReachable()) {
            Log.d("No network connection - skip sync request")
            return
        }
        // The lock is taken outside the try, so unlock runs only after a successful lock, and the
        // finally block releases it on exceptions and cancellation too.
        syncMutex.lock()
        try {
            withContext(Dispatchers.IO) {
                doSync(push, pull)
            }
        } finally {
            syncMutex.unlock()
        }
    }

    override suspend fun wsConnected() {
        Log.d("WS CONNECTED")
        // Every connection runs a full push-then-pull.
        requestSync(push = true, pull = true)
    }

    override suspend fun wsHandleMessage(message: WebsocketMessage) {
        // Routed the same way as silent pushes, so only CHANGE leads to a pull.
        handleChangeOperation(message.op)
    }

}
