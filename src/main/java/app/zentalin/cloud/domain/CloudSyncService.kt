/*
 * Keeps local events, templates, rotations and reports in step with the server. Local data changes
 * that did not come from the cloud trigger a push through the listener registered in onCreate.
 * requestSync checks the sync setting and the network, then runs doSync on the IO dispatcher, one
 * run at a time under a shared mutex. doSync pushes local changes as one crud request, pulls
 * server changes since the last sync date, updates the device record only if both steps succeeded,
 * and stores the resulting status. Pulled changes are posted back with the Cloud source, so the
 * listener ignores them.
 */
package app.zentalin.cloud.domain

import app.zentalin.common.extensions.isNetworkReachable
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.zentalin.calendar.data.rest.EventJson
import app.zentalin.calendar.data.rest.toDomain
import app.zentalin.cloud.data.rest.CloudObjectJson
import app.zentalin.cloud.handleCloudError
import app.zentalin.common.data.rest.CloudObjectCrudRequest
import app.zentalin.common.data.rest.CrudRequest
import app.zentalin.common.data.rest.NetworkException
import app.zentalin.common.data.rest.NetworkService
import app.zentalin.common.data.rest.SyncRequest
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.common.domain.model.CloudObject
import app.zentalin.common.extensions.zentalinLocale
import app.zentalin.common.extensions.zentalinVersionCode
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.reports.data.rest.ReportJson
import app.zentalin.reports.data.rest.toDomain
import app.zentalin.rotations.data.rest.RotationJson
import app.zentalin.rotations.data.rest.toDomain
import app.zentalin.templates.data.rest.TemplateJson
import app.zentalin.templates.data.rest.toDomain
import app.zentalin.user.data.rest.UpdateDeviceRequest
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CloudSyncService(
    private val cloudSyncRepository: CloudSyncRepository,
    private val syncRepository: SyncRepository,
    private val context: Context,
    private val networkService: NetworkService,
    private val prefs: Preferences,
    private val appScope: CoroutineScope,
    private val dataChangeDelegator: DataChangeDelegator
) : DefaultLifecycleObserver {
    /**
     * Shared by every requestSync call. withLock suspends a second caller until the running sync
     * finishes instead of dropping it, so a push requested during a sync still runs afterwards.
     */
    private val syncMutex = Mutex()

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)

        // Each local change launches its own push-only sync. Changes with the Cloud source are
        // skipped because syncPull posts its own results with that source, and pushing them would
        // start another sync after every pull.
        dataChangeDelegator.addListener { dataChange, syncDataModel ->
            if (dataChange.source == DataChangeSource.Cloud) {
                return@addListener
            }

            appScope.launch(Dispatchers.IO) {
                // Only local changes are sent here; pulling happens only when another caller
                // passes pull = true.
                requestSync(true, false)
            }
        }
    }

    /** Syncs with the server if cloud sync is enabled and the network is reachable.
     *
     * @param push If TRUE, will process syncPush() within the sync call
     * @param pull If TRUE, will process syncPull() within the sync call
     */
    suspend fun requestSync(push: Boolean, pull: Boolean) {
        Log.d("Sync requested: push: $push, pull: $pull")
        // Both checks run before the lock is taken, so a disabled or offline request returns at
        // once rather than waiting behind a running sync.
        if (!cloudSyncRepository.isCloudSyncEnabled()) return
        if (!context.isNetworkReachable()) { print("No network connection - skip sync request"); return }
        syncMutex.withLock { // Mutex ensures that only one sync request is running at a time
            withContext(Dispatchers.IO) {
                doSync(push, pull)
            }
        }
    }

    // IMPORTANT: MUST run within syncMutex to avoid parallel operation
    private suspend fun doSync(push: Boolean, pull: Boolean) {
        Log.d("Starting sync: push $push, pull $pull")
        val l = System.currentTimeMillis()
        // Collects failures from all steps; any single failure makes the final status error.
        var error = false

        if (push) {
            error = !syncPush()
            Log.d("Sync pushing")
        }

        if (pull) {
            // The call comes before "|| error" so the pull still runs after a failed push. For
            // example, if push fails, error is true, and "!syncPull() || true" still calls
            // syncPull. Writing "error || !syncPull()" would skip it.
            error = !syncPull() || error
            Log.d("Sync pulling")
        }

        // If everything worked sync device
        if (!error) {
            // Runs only when push and pull both succeeded. If neither was requested, error stays
            // false and the device is still checked.
            error = !updateDevice()
        }

        if (error) {
            cloudSyncRepository.updateSyncStatus(SyncStatus.error)
        } else {
            cloudSyncRepository.updateSyncStatus(SyncStatus.active)
        }
        Log.d("Sync complete in ${System.currentTimeMillis() - l} ms")
    }

    // This will sync the locally stored device with server to ensure changes are updated.
    private suspend fun updateDevice(): Boolean {
        // Without stored sync info nothing is sent, and the method still returns true.
        val syncInfo = cloudSyncRepository.getSyncInfo()
        val cloudDeviceMeta = syncInfo?.device

        val cloudPushToken: String? = cloudDeviceMeta?.pushToken
        val cloudAppVersionCode: String? = cloudDeviceMeta?.appVersion
        val cloudLocale: String? = cloudDeviceMeta?.locale

        try {
            if (syncInfo != null) {
                // Sync device if our local information does not match the cloud information
                val localAppVersionCode = context.zentalinVersionCode()
                val localLocale = Locale.getDefault().zentalinLocale()
                val localPushToken = Preferences.get(context).pushToken

                // Any single difference triggers an update, including null against a value. For
                // example, a cloud token of null with a local token present sends the full set of
                // three local values.
                if ((cloudPushToken != localPushToken) || (cloudAppVersionCode != localAppVersionCode) || (cloudLocale != localLocale)) {
                    val updateDevice = UpdateDeviceRequest(
                        appVersionCode = localAppVersionCode,
                        locale = localLocale,
                        pushToken = localPushToken
                    )
                    // The server is updated before the local record. If the request throws, the
                    // stored cloud values stay stale and the next sync compares again and retries.
                    networkService.updateDevice(request = updateDevice)
                    cloudSyncRepository.updateDevice(
                        id = null,
                        locale = localLocale,
                        appVersionCode = localAppVersionCode,
                        pushToken = localPushToken
                    )
                }
            }
        } catch (e: NetworkException) {
            Log.e("Error during Server request 'updateDevice'", e)
            context.handleCloudError(e)
            return false
        }

        return true
    }

    // Sorts each object into create, upsert, delete or update and records its local modification id
    private fun <T : CloudObject> List<T>.mapToCrudRequest(
        modificationIds: MutableMap<String, Double>,
        jsonObject: (T) -> CloudObjectJson
    ): CloudObjectCrudRequest {
        // The cloudId checks come first, so only objects that already have a real cloudId can land
        // in delete. Deletes are sent by uuid alone, while the other three groups carry the JSON
        // built by jsonObject.
        val request = CloudObjectCrudRequest()
        for (obj in this) {
            if (obj.cloudId == null) {
                request.addCreate(jsonObject(obj))
            } else if (obj.cloudId == "?") {
                request.addUpsert(jsonObject(obj))
            } else if (obj.deleted) {
                request.addDelete(obj.uuid)
            } else {
                request.addUpdate(jsonObject(obj))
            }
            // The localLastModified value captured at send time is later handed to
            // updateAfterCloudCreateOrUpdate together with the server response. All four object
            // types share this one map, keyed by uuid.
            modificationIds[obj.uuid] = obj.localLastModified
        }
        return request
    }

    // Should run in a IO dispatcher
    private suspend fun syncPush(): Boolean {
        val start = Log.performanceStart()
        // Request changes from DB
        val lastModificationIds = mutableMapOf<String, Double>()
        // Loads the four pending lists once; the same lists feed both the crud requests and the
        // marking below.
        val eventsToCreateOrUpdate = syncRepository.findEventsForSync()
        val templatesToCreateOrUpdate = syncRepository.findTemplatesForSync()
        val rotationsToCreateOrUpdate = syncRepository.findRotationsForSync()
        val reportsToCreateOrUpdate = syncRepository.findReportsForSync()
        Log.d("Sync push payload: ${eventsToCreateOrUpdate.size} events, ${templatesToCreateOrUpdate.size} templates, ${rotationsToCreateOrUpdate.size} rotations, ${reportsToCreateOrUpdate.size} reports")

        // Map those changes as a request for the cloud. Transform to JSON models
        val eventsCrudRequest: CloudObjectCrudRequest? =
            eventsToCreateOrUpdate.mapToCrudRequest(modificationIds = lastModificationIds) { EventJson(it) }
        val templatesCrudRequest: CloudObjectCrudRequest? =
            templatesToCreateOrUpdate.mapToCrudRequest(modificationIds = lastModificationIds) { TemplateJson(it) }
        val rotationCrudRequest: CloudObjectCrudRequest? =
            rotationsToCreateOrUpdate.mapToCrudRequest(modificationIds = lastModificationIds) { RotationJson(it) }
        val reportCrudRequest: CloudObjectCrudRequest? =
            reportsToCreateOrUpdate.mapToCrudRequest(modificationIds = lastModificationIds) { ReportJson(it) }

        Log.d("event creates: ${eventsCrudRequest?.create?.size}")

        // Mark the objects being sent as potentially existing on the server
        syncRepository.updateAsPotentiallyCloudOnServer(
            events = eventsToCreateOrUpdate.map { it.uuid },
            templates = templatesToCreateOrUpdate.map { it.uuid },
            rotations = rotationsToCreateOrUpdate.map { it.uuid },
            reports = reportsToCreateOrUpdate.map { it.uuid }
        )

        // Sort out empty requests.
        val eventsValid = eventsCrudRequest?.takeIf { it.hasChanges() }
        val templatesValid = templatesCrudRequest?.takeIf { it.hasChanges() }
        val rotationsValid = rotationCrudRequest?.takeIf { it.hasChanges() }
        val reportsValid = reportCrudRequest?.takeIf { it.hasChanges() }

        val crudRequest = CrudRequest(
            events = eventsValid,
            templates = templatesValid,
            templateRotations = rotationsValid,
            reports = reportsValid
        )
        // If complete request does not have any valid item to process. Stop here.
        if (!crudRequest.hasChanges()) {
            Log.d("crudRequest has no changes - skipping")
            return true
        }

        Log.performance("CloudSyncService curd pre processing time", start)

        try {
            // One request carries all four object types, so the whole push succeeds or fails as a
            // unit.
            val response = networkService.crud(request = crudRequest)

            val start = Log.performanceStart()

            // Update local models with the response of the cloud service
            syncRepository.updateAfterCloudCreateOrUpdate(
                events = response.events ?: emptyList(),
                templates = response.templates ?: emptyList(),
                rotations = response.templateRotations ?: emptyList(),
                reports = response.reports ?: emptyList(),
                lastModificationIds = lastModificationIds
            )

            // Finalize local deletes of the models sent for deletion
            syncRepository.updateAfterCloudDelete(
                events = eventsValid?.delete ?: emptyList(),
                templates = templatesValid?.delete ?: emptyList(),
                rotations = rotationsValid?.delete ?: emptyList(),
                reports = reportsValid?.delete ?: emptyList()
            )

            Log.performance("CloudSyncService crud post processing time", start)

            return true
        } catch (e: NetworkException) {
            Log.e("Error during Server request 'crud'", e)
            context.handleCloudError(e)
            return false
        }
    }

    // Should run in a IO dispatcher
    private suspend fun syncPull(): Boolean {
        val start = System.currentTimeMillis()
        var success = false

        try {
            val syncInfo = cloudSyncRepository.getSyncInfo()
            // A null date requests everything, and isFullSync tells createFromCloud that the
            // response is complete.
            val lastSyncDate = syncInfo?.lastSyncDate

            // Lookup sync changes since then (if date is null, we do a full sync)
            val response = networkService.sync(request = SyncRequest(lastSync = lastSyncDate))
            val isFullSync = lastSyncDate == null

            val s = Log.performanceStart()

            // Update changes into DB
            val responseLastSync = response.lastSync
            // Types missing from the response stay null for createFromCloud but become empty lists
            // in the DataChange below.
            val events = response.events?.map { it.toDomain() }
            val templates = response.templates?.map { it.toDomain() }
            val rotations = response.templateRotations?.map { it.toDomain() }
            val reports = response.reports?.map { it.toDomain() }

            // Update local DB.
            syncRepository.createFromCloud(
                events = events,
                templates = templates,
                rotations = rotations,
                reports = reports,
                isFullSync = isFullSync
            )

            // Posted with the Cloud source so the listener in onCreate does not push these changes
            // straight back.
            dataChangeDelegator.post(
                dataChange = DataChange(
                    eventUuids = events?.map { it.uuid } ?: emptyList(),
                    templateUuids = templates?.map { it.uuid } ?: emptyList(),
                    rotationUuids = rotations?.map { it.uuid } ?: emptyList(),
                    reportUuids = reports?.map { it.uuid } ?: emptyList(),
                    source = DataChangeSource.Cloud
                )
            )

            // Update sync status flags
            cloudSyncRepository.updateLastSynced(date = responseLastSync)
            prefs.setLastSyncLocalDate(Date())

            Log.performance("CloudSyncService sync processing time", s)

            success = true
        } catch (e: NetworkException) {
            Log.e("Server sync call failed.", e)
            context.handleCloudError(e)
        }

        Log.d("Sync pull complete in ${System.currentTimeMillis() - start} ms")
        return success
    }
}
