/*
 * Coordinates calendar sharing between the sharing and invite APIs and local storage. Each public
 * operation calls the server first and only then touches local data. Failures are logged and
 * returned as a Result rather than thrown. updateSharedCalendars is the common refresh path: it
 * pulls the server's shared calendars, replaces the local copies, and then cascades events and
 * templates left without a calendar.
 */
package app.zentalin.sharing.domain

import app.zentalin.calendar.data.toDomainUpdate
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.toOwnerUserId
import app.zentalin.calendar.ui.menu.SharedCalendarCustomSelectionStore
import app.zentalin.cloud.domain.CloudSyncRepository
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.common.data.WithTransaction
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Log
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.sharing.data.api.AcceptInviteRequest
import app.zentalin.sharing.data.api.InvitesApi
import app.zentalin.sharing.data.api.RemoveSharedCalendarRequest
import app.zentalin.sharing.data.api.SharedCalendarApi
import app.zentalin.sharing.data.api.UpdateSharedCalendarRequest
import app.zentalin.sharing.data.api.toDomain
import app.zentalin.sharing.domain.models.InviteDetails
import app.zentalin.templates.domain.TemplateRepository

class CalendarSharingService(
    private val invitesApi: InvitesApi,
    private val sharedCalendarsApi: SharedCalendarApi,
    private val sharedCalendarRepository: SharedCalendarRepository,
    private val eventRepository: ZentalinEventRepository,
    private val templateRepository: TemplateRepository,
    private val cloudSyncRepository: CloudSyncRepository,
    private val withTransaction: WithTransaction,
    private val sharedCalendarCustomSelectionStore: SharedCalendarCustomSelectionStore,
) {
    /**
     * Any API or mapping exception is logged and returned as a failed Result.
     */
    suspend fun getInviteDetails(token: String): Result<InviteDetails> =
        runCatching { invitesApi.getInviteDetails(token).toDomain() }
            .onFailure(Log::e)

    suspend fun acceptInvite(
        token: String,
        newColor: String,
    ): Result<OwnerUserId> = try {
        // The server call comes first, so if it throws, no local refresh runs and the failure is
        // returned.
        val result = invitesApi.acceptInvite(
            AcceptInviteRequest(
                token = token,
                calendarColor = newColor,
            ),
        )
        // Immediately start sync for the new shared calendar
        updateSharedCalendars()
        // updateSharedCalendars catches its own errors, so a failed refresh still lets the
        // acceptance succeed, with local calendars only marked with error sync status.
        Result.success(result.ownerUserId.toOwnerUserId())
    } catch (e: Exception) {
        Log.e(e)
        Result.failure(e)
    }

    suspend fun removeSharedCalendar(ownerUserId: String): Result<Unit> = try {
        sharedCalendarsApi.removeSharedCalendar(
            RemoveSharedCalendarRequest(ownerUserId = ownerUserId),
        )
        // Local cleanup runs only after the server removal succeeds, and its Result becomes this
        // method's result.
        removeLocalSharedCalendars(ownerUserId)
    } catch (e: Exception) {
        Log.e(e)
        Result.failure(e)
    }

    suspend fun updateSharedCalendarColor(
        ownerUserId: String,
        color: String,
    ): Result<Unit> = try {
        sharedCalendarsApi.updateSharedCalendar(
            UpdateSharedCalendarRequest(
                ownerUserId = ownerUserId,
                color = color,
            ),
        )
        updateSharedCalendars()
        Result.success(Unit)
    } catch (e: Exception) {
        Log.e(e)
        Result.failure(e)
    }

    private suspend fun removeLocalSharedCalendars(ownerUserId: String): Result<Unit> {
        return try {
            // The owner removal, the cascade and the selection cleanup share one withTransaction
            // block. The cascade follows the removal so it sees that owner's calendars already
            // gone.
            withTransaction {
                sharedCalendarRepository.removeOwnerAndCalendars(OwnerUserId(ownerUserId))
                cascadeSharedCalendarData()
                sharedCalendarCustomSelectionStore.remove(ownerUserId)
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e(e)
            Result.failure(e)
        }
    }

    /**
     * Passes to the event and template repositories the handling of items whose calendar no longer
     * exists. It is called after every change that can drop calendars.
     */
    suspend fun cascadeSharedCalendarData() {
        eventRepository.cascadeItemsWithoutCalendar()
        templateRepository.cascadeItemsWithoutCalendar()
    }

    /**
     * Picks the first palette colour no owner uses: with palette [A, B, C] and used {A}, it
     * returns B. If all colours are taken, it reuses the last one, C.
     */
    suspend fun getNextColor(): String {
        val usedColors = sharedCalendarRepository.getOwnerColors()
        return Constants.COLORS_SHARED_CALENDARS.firstOrNull { it !in usedColors }
            ?: Constants.COLORS_SHARED_CALENDARS.last()
    }

    suspend fun updateSharedCalendars(): Result<List<Calendar>> = runCatching {
        // The server list is the full desired state, and the local shared calendars are replaced
        // by it rather than merged.
        val serverState = sharedCalendarsApi.getSharedCalendars().map { it.toDomainUpdate() }
        cloudSyncRepository
            .replaceSharedCalendarsFromCloud(serverState)
            .also {
                cascadeSharedCalendarData()
            }
    }.onFailure {
        // On any failure, every local calendar is flagged with error sync status before the error
        // is logged.
        sharedCalendarRepository.updateAllCalendarsSyncStatus(SyncStatus.error)
        Log.e(it)
    }
}
