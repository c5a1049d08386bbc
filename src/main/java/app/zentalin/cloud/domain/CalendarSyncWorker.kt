/*
 * Runs calendar sync work in one background coroutine that drains queued requests. Websocket
 * messages, silent pushes, local data changes and explicit calls add a push flag or pull events
 * under stateMutex, and each enqueue starts the worker if none is active. The worker always
 * handles a pending push before any pulls. It merges all queued pulls into one pass, which may
 * refresh the calendar list, pulls each selected calendar and then updates the device. It clears
 * workerJob and exits only when a locked check finds no work queued, so requests made while it
 * runs are handled by the same job.
 */
package app.zentalin.cloud.domain

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.CalendarService
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.cloud.silentpush.SilentPushHandler
import app.zentalin.cloud.silentpush.SilentPushMessage
import app.zentalin.cloud.websocket.WebSocketHandler
import app.zentalin.cloud.websocket.WebsocketMessage
import app.zentalin.cloud.websocket.WebsocketOp
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.common.utils.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CalendarSyncWorker(
    private val appScope: CoroutineScope,
    private val dataChangeDelegator: DataChangeDelegator,
    private val calendarService: CalendarService,
    private val calendarRepository: CalendarRepository,
    private val syncService: SyncService,
    private val deviceService: DeviceService,
) : DefaultLifecycleObserver,
    WebSocketHandler,
    SilentPushHandler {

    /**
     * Guards workerJob, pullRequests and isPushRequested; every read or write of them happens
     * inside withLock.
     */
    private val stateMutex = Mutex()
    private var workerJob: Job? = null
    /**
     * A set, so events that are equal under PullEvent's equals are queued only once until the
     * worker takes them.
     */
    private val pullRequests: MutableSet<PullEvent> = mutableSetOf()
    private var isPushRequested = false

    private suspend fun consumeEvents() {
        while (true) {
            yield()

            // 1) Check for push request (and take it)
            val pushRequested = stateMutex.withLock {
                val result = isPushRequested
                // Reading and resetting under one lock means a push enqueued right after is kept
                // for the next round, not lost.
                isPushRequested = false
                result
            }

            if (pushRequested) {
                syncService.syncPush()
                // Going back to the top means a push requested during syncPush is handled before
                // any pulls.
                continue
            }

            // 2) Check for pull request (and take all of them)
            var pushPending = false
            val newPullRequests = stateMutex.withLock {
                val new = pullRequests.toList()
                pullRequests.clear()
                pushPending = isPushRequested
                // Clearing happens under the same lock enqueue uses, so a later enqueue sees null
                // and launches a new worker rather than relying on one about to exit. The identity
                // check keeps this coroutine from clearing a reference to a newer job.
                if (new.isEmpty() && !pushPending && workerJob === currentCoroutineContext()[Job]) {
                    workerJob = null
                }
                new
            }
            if (newPullRequests.isEmpty()) {
                // A push arrived between step 1 and this lock, so loop again to handle it instead
                // of exiting.
                if (pushPending) continue
                break
            }

            val hasChanges = newPullRequests.any { it.updateCalendars }
            // A request without calendar ids asks for all calendars
            val syncAllCalendars = newPullRequests.any { it.syncCalendarIds.isEmpty() }
            val syncCalendarIds: MutableList<CalendarId> = mutableListOf()
            newPullRequests.forEach { syncCalendarIds.addAll(it.syncCalendarIds) }

            if (hasChanges) {
                // Update all calendars
                val error = calendarService
                    .updateCalendars()
                    .exceptionOrNull()
                if (error != null) {
                    calendarRepository.updateAllCalendarsSyncStatus(SyncStatus.error)
                    // On failure all calendars are marked as errors and the pulls of this batch
                    // are dropped. The loop then moves on to any newly queued work.
                    continue
                }
            }

            // Pull calendars
            // 1) Get calendar to sync
            val allCalendars = calendarRepository.getCalendars()
            val calendarsToSync = if (syncAllCalendars) {
                allCalendars
            } else {
                // Ids that are not among the repository's calendars are ignored.
                allCalendars.filter { syncCalendarIds.contains(it.calendarId) }
            }

            // 2) Iterate the calendars and pull each of them
            for (calendar in calendarsToSync) {
                // Yielding lets cancel() stop the loop between calendars.
                yield()
                syncService.syncPull(calendar)
            }
            deviceService.updateDevice()
        }
    }

    private fun startWorkerIfNeeded() {
        // Callers hold stateMutex, so this check and the launch are atomic with the enqueue. A
        // cancelled job is no longer active and gets replaced.
        if (workerJob != null && workerJob?.isActive == true) {
            return
        }
        workerJob = appScope.launch(Dispatchers.IO) {
            consumeEvents()
        }
    }

    suspend fun cancel() {
        stateMutex.withLock {
            // Queued work is dropped, and workerJob stays set to the cancelled job until the next
            // enqueue replaces it.
            pullRequests.clear()
            isPushRequested = false
            workerJob?.cancel()
        }
    }

    suspend fun enqueuePull(event: PullEvent) {
        // When syncing is off, the request is discarded rather than queued.
        if (!syncService.shouldSync()) {
            return
        }
        stateMutex.withLock {
            pullRequests.add(event)
            startWorkerIfNeeded()
        }
    }

    suspend fun enqueuePush() {
        if (!syncService.shouldSync()) {
            return
        }
        stateMutex.withLock {
            isPushRequested = true
            startWorkerIfNeeded()
        }
    }

    /**
     * Given the op, creates a PullEvent to start the sync loop.
     * Does not perform sync in calling context.
     */
    suspend fun handleChangeOperation(op: String, calendarChanged: Boolean?, syncCalendarIds: List<CalendarId>) {
        val websocketOp = WebsocketOp.from(op)

        when (websocketOp) {
            WebsocketOp.CHANGE -> {
                // A null or false calendarChanged skips the calendar list refresh. Empty
                // syncCalendarIds means all calendars are pulled.
                val isAll = calendarChanged == true
                enqueuePull(
                    PullEvent(
                        updateCalendars = isAll,
                        syncCalendarIds = syncCalendarIds,
                        ownerUserFilter = null,
                    )
                )
            }

            else -> {
                // do nothing
            }
        }
    }

    override suspend fun handleSilentPush(message: SilentPushMessage) {
        // Messages without an op are ignored.
        val op = message.op ?: return
        handleChangeOperation(op, message.calendarsChanged, message.syncCalendarIds)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)

        dataChangeDelegator.addListener { change: DataChange, _: Boolean ->
            if (change.source == DataChangeSource.Cloud) {
                return@addListener
            }

            appScope.launch(Dispatchers.IO) {
                enqueuePush()
            }
        }
    }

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

    suspend fun requestBlockingPushAndPull() {
        enqueuePush()
        enqueuePull(
            PullEvent(
                updateCalendars = true,
                syncCalendarIds = emptyList(),
                ownerUserFilter = null,
            )
        )

        // If the worker has already drained all the work, this is null. join() waits for the whole
        // loop, including work other callers enqueue meanwhile.
        val job = stateMutex.withLock {
            workerJob
        }

        if (job == null) {
            Log.w("requestBlockingPushAndPull(). Wanted to wait for sync job but job was null")
            return
        }
        job.join()
    }

    override suspend fun wsConnected() {
        enqueuePush()
        enqueuePull(
            PullEvent(
                updateCalendars = true,
                syncCalendarIds = emptyList(),
                ownerUserFilter = null,
            )
        )
    }

    override suspend fun wsHandleMessage(message: WebsocketMessage) {
        // A message without ids becomes an empty list, which pulls all calendars.
        val syncCalendarIds = message.syncCalendarIds ?: emptyList()
        handleChangeOperation(message.op, message.calendarsChanged, syncCalendarIds.map { CalendarId(it) })
    }
}
