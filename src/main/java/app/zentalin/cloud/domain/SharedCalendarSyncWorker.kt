/*
 * Batches shared-calendar pull requests from websocket messages, silent pushes and direct calls,
 * and drains them on one background coroutine. Each enqueue adds events to a set under stateMutex
 * and starts a worker on the IO dispatcher when none is active. The worker takes a snapshot of the
 * queue and may refresh the shared calendar list. It then picks calendars by owner and calendar
 * id, pulls each one and updates the device. stateMutex guards both pullRequests and workerJob,
 * and the worker clears workerJob itself once it finds the queue empty.
 */
package app.zentalin.cloud.domain

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.cloud.silentpush.SilentPushHandler
import app.zentalin.cloud.silentpush.SilentPushMessage
import app.zentalin.cloud.websocket.WebSocketHandler
import app.zentalin.cloud.websocket.WebsocketMessage
import app.zentalin.cloud.websocket.WebsocketOp
import app.zentalin.common.utils.Log
import app.zentalin.sharing.domain.CalendarSharingService
import app.zentalin.sharing.domain.SharedCalendarRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SharedCalendarSyncWorker(
    private val cloudSyncRepository: CloudSyncRepository,
    private val appScope: CoroutineScope,
    private val calendarSharingService: CalendarSharingService,
    private val sharedCalendarRepository: SharedCalendarRepository,
    private val syncService: SyncService,
    private val deviceService: DeviceService,
) : WebSocketHandler, SilentPushHandler {

    /**
     * Guards pullRequests and workerJob. Every read or write of them happens inside withLock, and
     * startWorkerIfNeeded relies on its callers holding it.
     */
    private val stateMutex = Mutex()
    private var workerJob: Job? = null

    /**
     * Holds pending requests as a set, so events that compare equal are kept once until the
     * worker's next snapshot.
     */
    private val pullRequests = mutableSetOf<PullEvent>()

    /**
     * Loops until a snapshot comes back empty, so events enqueued while a pass runs are merged
     * into the next pass instead of starting a second worker.
     */
    private suspend fun drainQueues() {
        while (true) {
            // Lets cancellation from cancel() take effect, and lets other coroutines enqueue
            // before the snapshot is taken.
            yield()
            val filter: List<PullEvent> = stateMutex.withLock {
                if (pullRequests.isEmpty()) {
                    // Clear the reference under the lock so the next enqueue starts a new worker.
                    if (workerJob === currentCoroutineContext()[Job]) {
                        workerJob = null
                    }
                    return@withLock emptyList()
                }
                return@withLock pullRequests.toList().also {
                    pullRequests.clear()
                }
            }
            if (filter.isEmpty()) {
                break
            }

            // Merges the snapshot into one request. For example, A(updateCalendars=true, ids
            // empty, owner U1) plus B(false, [C1], owner U2) gives an update, owners {U1, U2}, no
            // pull-all, and no id filter because A's list is empty.
            val shouldUpdateCalendars = filter.any { it.updateCalendars }
            val ownerUserIdsToSync = filter.mapNotNull {
                it.ownerUserFilter
            }.toSet()
            // Any event with a null owner widens the pull to every owner, and the collected owner
            // ids are then unused.
            val shouldPullAllCalendars = filter.any { it.ownerUserFilter == null }
            // An event without calendar ids asks for all calendars, so no filtering then.
            val shouldPullAllCalendarIds = filter.any { it.syncCalendarIds.isEmpty() }
            val calendarIds = filter.flatMap { it.syncCalendarIds }

            if (shouldUpdateCalendars) {
                val response = calendarSharingService.updateSharedCalendars()
                val exception = response.exceptionOrNull()
                // On failure all calendars are marked as errors. The snapshot taken this pass is
                // dropped, and requests queued meanwhile are served by the next pass.
                if (exception != null) {
                    sharedCalendarRepository.updateAllCalendarsSyncStatus(
                        SyncStatus.error
                    )
                    // Skip this snapshot: the calendar list could not be updated.
                    continue
                }
            }

            // Narrows the calendars by owner first and then by calendar id. An id filter applies
            // only when every event in the snapshot named ids.
            val sharedCalendars = (if (shouldPullAllCalendars) {
                cloudSyncRepository.findAllSharedCalendarsForSyncPull()
            } else {
                cloudSyncRepository.findSharedCalendarsForSyncPull(ownerIds = ownerUserIdsToSync)
            }).run {
                if (!shouldPullAllCalendarIds) {
                    filter {
                        it.calendarId in calendarIds
                    }
                } else this
            }

            // Pulls calendars one at a time and yields between them, so a cancelled worker stops
            // between calendars rather than finishing the list.
            sharedCalendars.forEach { calendar ->
                yield()
                syncService.syncPull(calendar)
            }

            deviceService.updateDevice()
        }
    }


    /**
     * The caller must hold stateMutex. Because workerJob is checked and replaced under that lock,
     * at most one worker launched through this method is active at a time.
     */
    private fun startWorkerIfNeeded() {
        if (workerJob?.isActive == true) {
            return
        }
        workerJob = appScope.launch(Dispatchers.IO) {
            drainQueues()
        }
    }

    /**
     * Drops queued requests and cancels the running worker. A pass already running stops at its
     * next yield or other cancellable suspension.
     */
    suspend fun cancel() {
        stateMutex.withLock {
            pullRequests.clear()
            workerJob?.cancel()
        }
    }

    /**
     * When shouldSync() is false the event is discarded, not kept for later.
     */
    suspend fun enqueuePull(event: PullEvent) {
        if (syncService.shouldSync()) {
            stateMutex.withLock {
                pullRequests += event
                startWorkerIfNeeded()
            }
        }
    }

    suspend fun enqueuePulls(events: List<PullEvent>) {
        if (syncService.shouldSync()) {
            stateMutex.withLock {
                pullRequests += events
                startWorkerIfNeeded()
            }
        }
    }

    suspend fun handleChangeOperation(
        op: String,
        ownerUserId: OwnerUserId?,
        syncCalendarIds: List<CalendarId>
    ) {
        // Codes other than the two shared-calendar operations fall through to the empty branch.
        val operation = WebsocketOp.from(op)
        when (operation) {
            WebsocketOp.SharedCalendarChanged -> {
                // require throws IllegalArgumentException when the message lacks an owner id.
                require(ownerUserId != null)
                enqueuePull(
                    PullEvent(
                        updateCalendars = true,
                        syncCalendarIds = emptyList(),
                        ownerUserFilter = ownerUserId
                    )
                )
            }

            // Passing the message's calendar ids limits the pull to those calendars. An empty list
            // pulls all of that owner's calendars.
            WebsocketOp.SharedCalendarEventsChanged -> {
                require(ownerUserId != null)
                enqueuePull(
                    PullEvent(
                        updateCalendars = false,
                        syncCalendarIds = syncCalendarIds,
                        ownerUserFilter = ownerUserId
                    )
                )
            }

            else -> {
                // Ignore
            }
        }
    }

    override suspend fun handleSilentPush(message: SilentPushMessage) {
        val operation = message.op ?: return
        handleChangeOperation(
            op = operation,
            ownerUserId = message.ownerUserId,
            syncCalendarIds = message.syncCalendarIds
        )
    }

    /**
     * Starts a pull sync job and waits for it to finish.
     *
     * @param ownerUserId for this user shared calendars will be synced; null syncs those of all owners.
     */
    suspend fun requestBlockingPull(ownerUserId: OwnerUserId?) {
        // The request refreshes the calendar list and pulls every calendar of the given owner, or
        // of all owners when ownerUserId is null.
        enqueuePull(
            PullEvent(
                updateCalendars = true,
                syncCalendarIds = emptyList(),
                ownerUserFilter = ownerUserId
            )
        )
        // Reads the job after enqueuing. If a worker was already running, joining it waits for the
        // pass that picks up this request.
        val syncJob = stateMutex.withLock { workerJob }
        // The job can be null if shouldSync() rejected the request, or if the worker has already
        // drained the queue and cleared itself.
        if (syncJob == null) {
            Log.w("requestBlockingPushAndPull(). Wanted to wait for sync job but job was null")
        }
        syncJob?.join()
    }

    override suspend fun wsConnected() {
        enqueuePull(
            PullEvent(
                updateCalendars = true,
                syncCalendarIds = emptyList(),
                ownerUserFilter = null
            )
        )
    }

    override suspend fun wsHandleMessage(message: WebsocketMessage) {
        handleChangeOperation(
            op = message.op,
            ownerUserId = message.ownerUserId,
            syncCalendarIds = message.syncCalendarIds.orEmpty().map { CalendarId(it) }
        )
    }
}
