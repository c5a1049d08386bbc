/*
 * Keeps locally stored shared calendars in step with the server, driven by websocket connection,
 * websocket messages and silent pushes. On connect it refreshes the shared calendar list and syncs
 * owners whose calendars are selected, never synced, or last synced more than 24 hours ago. A
 * change message syncs just its owner, refreshing that calendar's record first when the calendar
 * itself changed. requestSync checks for an account and a network, then under a mutex syncs each
 * owner in turn on the IO dispatcher. Each owner sync asks the sync API for changes since the
 * stored lastSyncDate, writes the returned events and templates, and stores the new sync date.
 */
package app.zentalin.cloud.domain

import app.zentalin.common.extensions.isNetworkReachable
import android.content.Context
import app.zentalin.calendar.domain.Calendar
import app.zentalin.calendar.domain.OwnerUserId
import app.zentalin.calendar.domain.errorOwnerUserIdRequired
import app.zentalin.cloud.data.rest.SyncApi
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.cloud.silentpush.SilentPushHandler
import app.zentalin.cloud.silentpush.SilentPushMessage
import app.zentalin.cloud.websocket.WebSocketHandler
import app.zentalin.cloud.websocket.WebsocketMessage
import app.zentalin.cloud.websocket.WebsocketOp
import app.zentalin.common.data.rest.SyncRequest
import app.zentalin.common.utils.Log
import app.zentalin.event.data.mappers.toDomain
import app.zentalin.reports.domain.Report
import app.zentalin.rotations.domain.models.Rotation
import app.zentalin.sharing.domain.CalendarSharingService
import app.zentalin.sharing.domain.SharedCalendarRepository
import app.zentalin.templates.data.mappers.toDomain
import app.zentalin.user.domain.UserRepository
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SharedCalendarSyncService(
    private val calendarSharingService: CalendarSharingService,
    private val context: Context,
    private val sharedCalendarRepository: SharedCalendarRepository,
    private val cloudSyncRepository: CloudSyncRepository,
    private val userRepository: UserRepository,
    private val syncApi: SyncApi,
) : WebSocketHandler, SilentPushHandler {

    /**
     * Serialises whole sync batches, so a connect and a push arriving together never run
     * overlapping requests; a second caller suspends until the first batch finishes.
     */
    private val syncMutex = Mutex()

    /**
     * handleChangeOperation acts on these two op strings and does nothing for any other.
     */
    override val wsOperations: Set<WebsocketOp> = setOf(
        WebsocketOp.SharedCalendarChanged,
        WebsocketOp.SharedCalendarEventsChanged,
    )

    override suspend fun wsConnected() {
        // Sync selected calendars and those that haven't been synced in the last 24 hours.
        val sharedCalendars = calendarSharingService.updateSharedCalendars().getOrDefault(emptyList())
        // Example: on connecting at 10:00, a calendar last synced at 09:59 the previous day is
        // before the cutoff and syncs; one synced at 10:01 is skipped unless selected.
        val cutoffDate = Instant.now().minus(24, ChronoUnit.HOURS)

        // The null check comes before Instant.parse, so a never-synced calendar is chosen without
        // parsing anything.
        fun shouldSync(calendar: Calendar): Boolean {
            return calendar.selected ||
                calendar.lastSyncDate == null ||
                Instant.parse(calendar.lastSyncDate).isBefore(cutoffDate)
        }

        // If updateSharedCalendars fails, the list is empty, so requestSync gets no owners and
        // returns without syncing.
        val ownerUserIds = sharedCalendars
            .filter { calendar -> shouldSync(calendar) }
            .map { calendar ->
                calendar.ownerUserId ?: errorOwnerUserIdRequired()
            }
        // Failures are logged here rather than propagated out of wsConnected.
        try {
            requestSync(ownerUserIds)
        } catch (e: Exception) {
            Log.e("Error during sync", e)
        }
    }

    override suspend fun wsHandleMessage(message: WebsocketMessage) {
        handleChangeOperation(message.op, message.ownerUserId)
    }

    override suspend fun handleSilentPush(message: SilentPushMessage) {
        handleChangeOperation(message.op, message.ownerUserId)
    }

    /**
     * Websocket and silent-push messages both come through here, so both behave the same; a
     * message without an owner is logged and dropped.
     */
    suspend fun handleChangeOperation(op: String, ownerUserId: OwnerUserId?) {
        val message = "$op message"
        if (ownerUserId == null) {
            Log.d("$message without ownerUserId - skip")
            return
        }

        suspend fun handleSharedCalendarEventsChanged() {
            requestSync(
                listOf(ownerUserId),
            )
        }

        // The calendar record is refreshed before requestSync, so the sync runs after the refresh.
        suspend fun handleSharedCalendarChanged() {
            calendarSharingService.updateSharedCalendar(ownerUserId)
            requestSync(
                listOf(ownerUserId),
            )
        }

        when (op) {
            WebsocketOp.SharedCalendarChanged.op -> handleSharedCalendarChanged()
            WebsocketOp.SharedCalendarEventsChanged.op -> handleSharedCalendarEventsChanged()
        }
    }

    suspend fun requestSync(ownerUserIds: List<OwnerUserId>) {
        // These checks run before the mutex is taken, so a skipped request never waits on a
        // running batch.
        suspend fun canSync(): Boolean {
            val hasOwnerUserIds = ownerUserIds.isNotEmpty()
            if (!hasOwnerUserIds) return false

            if (!userRepository.hasAccount()) {
                Log.d("No account found - skip sync request")
                return false
            }

            if (!context.isNetworkReachable()) {
                Log.d("No network connection - skip sync request")
                return false
            }
            return true
        }

        suspend fun runSyncFor(ownerUserId: OwnerUserId) {
            val sharedCalendar = sharedCalendarRepository.getSharedCalendar(ownerUserId)
            // With no stored calendar or no lastSyncDate, the request sends a null lastSyncDate
            // and createFromCloud is told to reset.
            val initialSync = sharedCalendar?.lastSyncDate == null
            // A missing stored schema version is sent as 2. Cancellation is rethrown so it still
            // stops the coroutine; any other API failure is logged and this owner is skipped while
            // the rest continue.
            val syncResponse = try {
                syncApi.sync(
                    body = SyncRequest(
                        lastSyncDate = sharedCalendar?.lastSyncDate,
                        ownerUserId = ownerUserId.value,
                        lastSyncSchemaVersion = sharedCalendar?.lastSyncSchemaVersion ?: 2,
                        calendar = null,
                    ),
                    selected = sharedCalendar?.selected,
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("Error during sync for owner $ownerUserId", e)
                return
            }

            // A null list in the response stays null here, while rotations and reports are always
            // passed as empty lists.
            val events = syncResponse.events?.map { it.toDomain(ownerUserId = ownerUserId) }
            val templates = syncResponse.templates?.map { it.toDomain(ownerUserId = ownerUserId) }
            val rotations = emptyList<Rotation>()
            val reports = emptyList<Report>()
            cloudSyncRepository.createFromCloud(
                ownerUserId,
                createEvents = events,
                createTemplates = templates,
                createRotations = rotations,
                createReports = reports,
                reset = initialSync,
            )
            // The stored lastSync becomes the next request's lastSyncDate; it is only written
            // after createFromCloud returns.
            sharedCalendarRepository.updateAfterSync(ownerUserId, SyncStatus.active, syncResponse.lastSync)
        }

        suspend fun performSync() {
            // Owners run one after another; an exception from the repository calls, unlike an API
            // failure, ends the loop for the remaining owners.
            withContext(Dispatchers.IO) {
                for (ownerUserId in ownerUserIds) {
                    runSyncFor(ownerUserId)
                }
            }
        }

        if (!canSync()) return

        syncMutex.withLock {
            performSync()
        }
    }
}
