/*
 * Watches three selection streams once the lifecycle owner is created and turns growth or
 * shrinkage into sync work. A drop in the number of selected owners updates the device, newly
 * selected own calendars get one pull for just those ids, and each newly selected shared
 * owner–calendar pair gets its own pull. Each collector first seeds its last-known field with a
 * one-shot read, then compares every distinct emission against it and replaces it. The three
 * coroutines run concurrently in appScope, each reading and writing only its own field.
 */
package app.zentalin.calendar.domain

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.cloud.domain.CalendarSyncWorker
import app.zentalin.cloud.domain.DeviceService
import app.zentalin.cloud.domain.PullEvent
import app.zentalin.cloud.domain.SharedCalendarSyncWorker
import app.zentalin.sharing.domain.SharedCalendarRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class SelectedCalendarsObserver(
    private val appScope: CoroutineScope,
    private val sharedCalendarRepository: SharedCalendarRepository,
    private val sharedCalendarSyncWorker: SharedCalendarSyncWorker,
    private val calendarRepository: CalendarRepository,
    private val calendarSyncWorker: CalendarSyncWorker,
    private val deviceService: DeviceService,
) : DefaultLifecycleObserver {

    // Última selección conocida, para compararla con cada nueva emisión.
    private var lastSelectedCalendarIds: Set<CalendarId>? = null
    private var lastSelectedOwnerUserIds: Set<OwnerUserId>? = null
    /**
     * Holds shared selections as "ownerUserId_calendarIdValue" strings, so the same calendar id
     * under two owners counts as two entries.
     */
    private var lastSelectedSharedCalendarsByOwner: Set<String>? = null

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)

        // ── Ownership ──────────────────────────────────────────────────────────
        // Actualiza el dispositivo cuando disminuye el número de owners
        // seleccionados.
        appScope.launch {
            // Seeding before collecting means the first emission, if equal to this snapshot, is
            // not mistaken for a change.
            lastSelectedOwnerUserIds = sharedCalendarRepository.getSelectedOwnerIds().toSet()
            sharedCalendarRepository.observeSelectedOwnerIds()
                .map { it.toSet() }
                .distinctUntilChanged()
                .collectLatest { current ->
                    if ((lastSelectedOwnerUserIds?.size ?: 0) > current.size) {
                        deviceService.updateDevice()
                    }
                    lastSelectedOwnerUserIds = current
                }
        }

        // ── Calendario propio ──────────────────────────────────────────────────
        // Cuando se añaden ids a la selección, lanza un pull solo para esos ids.
        appScope.launch {
            lastSelectedCalendarIds = calendarRepository.getSelectedCalendarIds().toSet()
            calendarRepository.observeSelectedCalendarIds()
                .map { it.toSet() }
                .distinctUntilChanged()
                .collectLatest { current ->
                    val previous = lastSelectedCalendarIds
                    // Unlike the shared branch, a null previous is treated as empty here, so every
                    // current id counts as new; for example previous {A, B} and current {B, C}
                    // give [C].
                    val newIds = current.filter { it !in (previous ?: emptySet()) }
                    // collectLatest cancels this block when a newer emission arrives, so the field
                    // is written before the enqueue call.
                    lastSelectedCalendarIds = current // actualiza antes de encolar el pull
                    if (newIds.isEmpty()) return@collectLatest
                    calendarSyncWorker.enqueuePull(
                        PullEvent(false, newIds, null)
                    )
                }
        }

        // ── Compartidos ───────────────────────────────────────────────────────
        // Cuando se añaden pares (ownerUserId, calendarId) a la selección,
        // lanza un pull solo para el calendario concreto de ese owner.
        appScope.launch {
            // Keys must be built exactly as in the filter and at the end of the collector, or
            // every pair would look new.
            lastSelectedSharedCalendarsByOwner = sharedCalendarRepository.getSelectedCalendars()
                .map { "${it.ownerUserId}_${it.calendarId.value}" }
                .toSet()
            sharedCalendarRepository.observeSelectedCalendars()
                .distinctUntilChanged()
                .collectLatest { current ->
                    val previous = lastSelectedSharedCalendarsByOwner

                    // Sin selección previa conocida no se considera ningún calendario nuevo.
                    val pullEvents = current
                        .filter { item ->
                            previous != null &&
                                "${item.ownerUserId}_${item.calendarId.value}" !in previous
                        }
                        .map { item ->
                            PullEvent(false, listOf(item.calendarId), item.ownerUserId)
                        }

                    // Calling enqueuePulls in a separate appScope coroutine keeps a newer
                    // emission, which cancels this collectLatest block, from cancelling the
                    // enqueue.
                    if (pullEvents.isNotEmpty()) {
                        appScope.launch { sharedCalendarSyncWorker.enqueuePulls(pullEvents) }
                    }

                    // Replacing rather than merging drops deselected pairs, so selecting one again
                    // later triggers a fresh pull.
                    lastSelectedSharedCalendarsByOwner =
                        current.map { "${it.ownerUserId}_${it.calendarId.value}" }.toSet()
                }
        }
    }

    /**
     * Both this override and the ones below only delegate; the collectors started in onCreate
     * belong to appScope and are not cancelled by any lifecycle callback.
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

}
