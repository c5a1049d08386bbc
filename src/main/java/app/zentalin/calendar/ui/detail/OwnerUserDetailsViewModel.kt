/*
 * Backs a screen for editing one owner of shared calendars. It keeps the first loaded owner as a
 * snapshot and an editable copy, and combines that copy with loading and error inputs into a UI
 * state. Navigation events go out through a buffered channel. The init block collects the
 * repository stream. UI events toggle calendar selection, change the color, remove the shared
 * calendar or save. Saving pushes a changed color to the sharing service first, then writes color
 * and selection locally in one transaction.
 */
package app.zentalin.calendar.ui.detail

import android.content.res.Resources
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.R
import app.zentalin.calendar.domain.SyncStatusFormatter
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.calendar.domain.models.OwnerUserWithCalendars
import app.zentalin.calendar.ui.menu.SharedCalendarCustomSelectionStore
import app.zentalin.common.data.WithTransaction
import app.zentalin.common.utils.Log
import app.zentalin.main.di.AppModule
import app.zentalin.sharing.domain.CalendarSharingService
import app.zentalin.sharing.domain.SharedCalendarRepository
import java.util.Objects
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The constructor is private, so instances come only from Factory.create.
 */
class OwnerUserDetailsViewModel private constructor(
    private val ownerUserId: OwnerUserId,
    private val calendarSharingService: CalendarSharingService,
    private val sharedCalendarRepository: SharedCalendarRepository,
    private val resources: Resources,
    private val withTransaction: WithTransaction,
    private val syncStatusFormatter: SyncStatusFormatter,
    private val sharedCalendarCustomSelectionStore: SharedCalendarCustomSelectionStore,
) : ViewModel() {

    /**
     * Resolves every dependency from AppModule; requireNonNull throws NullPointerException if the
     * context has no resources.
     */
    object Factory {
        fun create(
            ownerUserId: OwnerUserId,
            appModule: AppModule,
        ): OwnerUserDetailsViewModel = OwnerUserDetailsViewModel(
            ownerUserId = ownerUserId,
            calendarSharingService = appModule.sharingModule.calendarSharingService,
            sharedCalendarRepository = appModule.sharingModule.sharedCalendarRepository,
            resources = Objects.requireNonNull(appModule.context.resources),
            withTransaction = appModule.withTransaction,
            syncStatusFormatter = appModule.calendarModule.syncStatusFormatter,
            sharedCalendarCustomSelectionStore = appModule.calendarModule.sharedCalendarCustomSelectionStore
        )
    }

    /**
     * Baseline for hasChanged and for deciding whether SaveChanges calls the remote color update;
     * it stays null until the repository emits a non-null owner.
     */
    private var originalOwnerUser: OwnerUserWithCalendars? = null
    private val editingOwnerUser = MutableStateFlow<OwnerUserWithCalendars?>(null)
    private val inputs = MutableStateFlow(Inputs())
    /**
     * An Int.MAX_VALUE capacity makes the channel unlimited, so trySend from init and from event
     * handlers never fails for lack of buffer space. Null elements are sent by resetNavEvent as a
     * reset signal.
     */
    private val navEventsChannel = Channel<OwnerUserDetailsNavigationEvent?>(capacity = Int.MAX_VALUE)
    val navEvents: Flow<OwnerUserDetailsNavigationEvent?> = navEventsChannel.receiveAsFlow()
    /**
     * Set when collection of uiState starts and read when the first Content arrives, to log how
     * long loading took.
     */
    private var start = 0L
    /**
     * Stays Initial until an owner is loaded. WhileSubscribed stops the upstream when the last
     * subscriber leaves, and a new subscriber restarts it, which also resets start.
     */
    val uiState: StateFlow<OwnerUserDetailsUiState> =
        combine(
            editingOwnerUser,
            inputs
        ) { ownerUser, inputs ->
            if (ownerUser == null) {
                OwnerUserDetailsUiState.Initial
            } else {
                val hasChanged = ownerUser.hasChanged()
                OwnerUserDetailsUiState.Content(
                    editingOwnerUser = ownerUser,
                    syncStatusText = syncStatusFormatter.getSyncStatusText(ownerUser.calendars),
                    lastSyncDateText = syncStatusFormatter.getLastSyncText(ownerUser.calendars),
                    hasChanged = hasChanged,
                    removeCalendarLoading = inputs.removeCalendarLoading,
                    errorMessage = inputs.errorMessage,
                    doneLoading = inputs.doneLoading
                )
            }
        }
            .onStart { start = Log.performanceStart() }
            .onEach { if (it is OwnerUserDetailsUiState.Content) Log.performance("finish", start) }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(),
                initialValue = OwnerUserDetailsUiState.Initial
            )

    init {
        viewModelScope.launch {
            // A null emission means the owner is gone and asks the screen to close. The first
            // non-null emission becomes both snapshot and editable copy.
            sharedCalendarRepository.observeOwnerWithCalendars(ownerUserId).collectLatest {
                if (it == null) {
                    navEventsChannel.trySend(OwnerUserDetailsNavigationEvent.CloseScreen)
                } else if (originalOwnerUser == null) {
                    originalOwnerUser = it
                    editingOwnerUser.update { _ -> it }
                } else {
                    // Only take over remote changes when the set of calendars changed, keeping local edits otherwise
                    val currentCalendarIds = editingOwnerUser.value?.calendars
                        ?.map { it.calendarId }?.toSet().orEmpty()
                    // Example: the editable copy holds calendars {a, b} and the remote emits {a,
                    // b} with other selections, so it is ignored and local toggles survive. If the
                    // remote emits {a, b, c}, the snapshot is replaced and the copy keeps its
                    // edited owner but takes the remote calendars, dropping local toggles.
                    val newCalendarIds = it.calendars.map { it.calendarId }.toSet()
                    if (currentCalendarIds != newCalendarIds) {
                        originalOwnerUser = it
                        editingOwnerUser.update { _ -> OwnerUserWithCalendars(editingOwnerUser.value!!.ownerUser, it.calendars) }
                    }
                }
            }
        }
    }

    fun handleUiEvent(uiEvent: OwnerUserDetailsUiEvent) {
        when (uiEvent) {
            is OwnerUserDetailsUiEvent.ToggleSelected -> {
                viewModelScope.launch {
                    // If no owner has loaded yet, the copy stays null and the toggle is lost.
                    editingOwnerUser.update {
                        it?.copy(
                            calendars = it.calendars.map { calendar ->
                                if (calendar.calendarId == uiEvent.calendarId) {
                                    calendar.copy(
                                        selected = calendar.selected.not()
                                    )
                                } else {
                                    calendar
                                }
                            }

                        )
                    }
                }
            }

            is OwnerUserDetailsUiEvent.ChangeColor -> {
                viewModelScope.launch {
                    editingOwnerUser.update {
                        it?.copy(ownerUser = it.ownerUser.copy(color = uiEvent.color))
                    }
                }
            }

            is OwnerUserDetailsUiEvent.RemoveOwnerUserConfirmed -> {
                viewModelScope.launch {
                    // Sets loading and clears the old error before the remote call; loading is
                    // cleared at the end whether the call succeeded or not.
                    inputs.update { it.copy(removeCalendarLoading = true, errorMessage = null) }
                    val result = calendarSharingService.removeSharedCalendar(ownerUserId.value)
                    if (result.isSuccess) {
                        navEventsChannel.trySend(OwnerUserDetailsNavigationEvent.CloseScreen)
                    }
                    // Keeps an error message already shown, otherwise falls back to the generic
                    // cloud error string.
                    if (result.exceptionOrNull() != null) {
                        inputs.update {
                            it.copy(
                                errorMessage = it.errorMessage
                                    ?: resources.getString(R.string.cloud_error)
                            )
                        }
                    }
                    inputs.update { it.copy(removeCalendarLoading = false) }
                }
            }

            is OwnerUserDetailsUiEvent.SaveChanges -> {
                viewModelScope.launch {
                    // doneLoading marks the save as in progress until the final update below.
                    inputs.update { it.copy(errorMessage = null, doneLoading = true) }
                    // Throws IllegalStateException inside the coroutine if SaveChanges arrives
                    // before any owner is loaded.
                    val ownerUser = editingOwnerUser.value ?: error("OwnerUser not found")
                    // Only a color that differs from the snapshot goes to the remote service;
                    // otherwise a ready success lets the local writes still run.
                    val result = if (originalOwnerUser?.ownerUser?.color != ownerUser.ownerUser.color) {
                        calendarSharingService.updateSharedCalendarColor(ownerUserId.value, ownerUser.ownerUser.color)
                    } else {
                        Result.success(Unit)
                    }
                    if (result.isSuccess) {
                        // Runs the color write and both selection writes in one transaction.
                        withTransaction {
                            sharedCalendarRepository.updateOwnerColor(ownerUserId, ownerUser.ownerUser.color)
                            val selectedCalendars = ownerUser.calendars.filter { it.selected }.map { it.calendarId }
                            val deSelectedCalendars = ownerUser.calendars.filter { it.selected.not() }.map { it.calendarId }
                            sharedCalendarRepository.updateCalendarsSelected(ownerUserId, selectedCalendars, true)
                            sharedCalendarRepository.updateCalendarsSelected(ownerUserId, deSelectedCalendars, false)
                            // When every calendar is selected or every one is deselected, the
                            // custom selection entry for this owner is removed. Example: three
                            // calendars, all selected, leave the deselected list empty, so remove
                            // runs; one selected and two deselected keep it.
                            if (selectedCalendars.isEmpty() || deSelectedCalendars.isEmpty()) {
                                sharedCalendarCustomSelectionStore.remove(ownerUserId.value)
                            }
                        }
                        // Sent only after the transaction returns, so the screen closes once the
                        // local writes are done.
                        navEventsChannel.trySend(OwnerUserDetailsNavigationEvent.CloseScreen)
                    }

                    if (result.exceptionOrNull() != null) {
                        inputs.update {
                            it.copy(
                                errorMessage = it.errorMessage
                                    ?: resources.getString(R.string.cloud_error)
                            )
                        }
                    }
                    inputs.update { it.copy(doneLoading = false) }
                }
            }

            // Runs synchronously, without launching a coroutine.
            OwnerUserDetailsUiEvent.ClearErrorMessage -> inputs.update { it.copy(errorMessage = null) }
        }
    }

    /**
     * Calendars are compared with list equality, so a change in order or in any calendar field
     * counts as changed, not only the selected flag.
     */
    private fun OwnerUserWithCalendars.hasChanged(): Boolean {
        return ownerUser.color != originalOwnerUser?.ownerUser?.color
                || calendars != originalOwnerUser?.calendars
    }

    /**
     * Emits null after an event so the consumer can clear the last one it handled.
     */
    fun resetNavEvent() {
        navEventsChannel.trySend(null)
    }
}
