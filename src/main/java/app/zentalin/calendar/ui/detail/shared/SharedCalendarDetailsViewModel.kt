/*
 * Backs the detail screen of one shared calendar, identified by ownerUserId. init() subscribes to
 * the stored shared calendar and seeds both a baseline snapshot and an editable copy from its
 * first non-null emission. UI events change only the editable copy until SaveChanges pushes a
 * color change to the sharing service and then writes color and event types locally. uiState
 * merges the editable copy, the authorized users and the transient loading and error flags.
 * Navigation requests go out through a channel as one-shot events.
 */
package app.zentalin.calendar.ui.detail.shared

import android.content.res.Resources
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.R
import app.zentalin.calendar.domain.Calendar
import app.zentalin.calendar.domain.OwnerUserId
import app.zentalin.calendar.domain.SyncStatusFormatter
import app.zentalin.common.data.WithTransaction
import app.zentalin.main.di.AppModule
import app.zentalin.sharing.domain.AuthorizedUsersRepository
import app.zentalin.sharing.domain.CalendarSharingService
import app.zentalin.sharing.domain.SharedCalendarRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The constructor is private, so instances are built only through Factory.create.
 */
class SharedCalendarDetailsViewModel
    private constructor(
        private val ownerUserId: OwnerUserId,
        private val calendarSharingService: CalendarSharingService,
        private val sharedCalendarRepository: SharedCalendarRepository,
        private val authorizedUsersRepository: AuthorizedUsersRepository,
        private val resources: Resources,
        private val withTransaction: WithTransaction,
        private val syncStatusFormatter: SyncStatusFormatter,
    ) : ViewModel() {
        // Stays null until init() receives a calendar; while null, uiState is Initial and color or
        // event-type edits are dropped.
        private val editingCalendar = MutableStateFlow<Calendar?>(null)
        // Baseline captured once from the first repository emission; hasChanged and the remote
        // color check in SaveChanges both compare against it.
        private var originalCalendar: Calendar? = null
        private val inputs = MutableStateFlow(Inputs())
        // With unlimited capacity, trySend never fails for lack of room; a null element is what
        // resetNavEvent sends to clear the last event.
        private val navEventsChannel = Channel<SharedCalendarDetailsNavigationEvent?>(Channel.UNLIMITED)

        val navEvents = navEventsChannel.receiveAsFlow()

        // Event types are compared as sets, so order and duplicates do not matter: [A, B] against
        // an original of [B, A] counts as unchanged unless the color differs.
        private fun hasChanged(calendar: Calendar): Boolean =
            calendar.color != originalCalendar?.color ||
                calendar.selectedEventTypes.toSet() !=
                (
                    originalCalendar?.selectedEventTypes
                        ?: emptyList()
                ).toSet()

        // Rebuilt whenever any of the three sources emits; WhileSubscribed stops the upstream
        // collection when nobody observes and restarts it on the next subscriber.
        val uiState: StateFlow<SharedCalendarDetailsUiState> =
            combine(editingCalendar, authorizedUsersRepository.observeAuthorizedUsers(), inputs) { calendar, authorizedUsers, inputs ->
                if (calendar == null) {
                    SharedCalendarDetailsUiState.Initial
                } else {
                    SharedCalendarDetailsUiState.Content(
                        editingCalendar = calendar,
                        authorizedUsers = authorizedUsers,
                        syncStatusText = syncStatusFormatter.getSyncStatusText(calendar),
                        lastSyncText = syncStatusFormatter.getLastSyncText(calendar),
                        hasChanged = hasChanged(calendar),
                        removeCalendarLoading = inputs.removeCalendarLoading,
                        errorMessage = inputs.errorMessage,
                        doneLoading = inputs.doneLoading,
                    )
                }
            }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), SharedCalendarDetailsUiState.Initial)

        fun init() {
            viewModelScope.launch {
                // A null emission means the shared calendar no longer exists locally, so the
                // screen is asked to close.
                sharedCalendarRepository.observeSharedCalendar(ownerUserId).collectLatest { calendar ->
                    if (calendar == null) {
                        navEventsChannel.trySend(SharedCalendarDetailsNavigationEvent.CloseScreen)
                    } else {
                        // Only the first non-null emission seeds the state; later emissions, such
                        // as those after a sync, leave the user's unsaved edits untouched.
                        if (originalCalendar == null) {
                            originalCalendar = calendar
                            editingCalendar.update { calendar }
                        }
                    }
                }
            }
        }

        // The let with an empty block discards the ChannelResult so the function returns Unit.
        fun resetNavEvent(): Unit = navEventsChannel.trySend(null).let { }

        fun handleUiEvent(event: SharedCalendarDetailsUiEvent) {
            when (event) {
                is SharedCalendarDetailsUiEvent.RemoveSharedSharedCalendarConfirmed -> {
                    viewModelScope.launch {
                        // Any earlier error is cleared and the loading flag is set before the
                        // remote call starts.
                        inputs.update {
                            it.copy(removeCalendarLoading = true, errorMessage = null)
                        }
                        val result = calendarSharingService.removeSharedCalendar(ownerUserId = ownerUserId)
                        if (result.isSuccess) {
                            navEventsChannel.trySend(SharedCalendarDetailsNavigationEvent.CloseScreen)
                        }
                        // An error message already present is kept; otherwise the generic
                        // cloud_error string is shown.
                        if (result.exceptionOrNull() != null) {
                            inputs.update {
                                val errorMessage = it.errorMessage ?: resources.getString(R.string.cloud_error)
                                it.copy(errorMessage = errorMessage)
                            }
                        }
                        // Reached after both success and failure results, so the loading indicator
                        // is cleared in either case.
                        inputs.update {
                            it.copy(removeCalendarLoading = false)
                        }
                    }
                }
                is SharedCalendarDetailsUiEvent.SaveChanges -> {
                    viewModelScope.launch {
                        inputs.update {
                            it.copy(errorMessage = null, doneLoading = true)
                        }
                        val editingCalendarValue = editingCalendar.value
                        // Throws IllegalStateException if the save arrives before init() has
                        // seeded the editable copy.
                        checkNotNull(editingCalendarValue) { "Calendar not found" }
                        // The remote call happens only when the color differs from the baseline;
                        // if only the event types changed, the result is an immediate success and
                        // only the local writes run.
                        val result =
                            if (originalCalendar?.color != editingCalendarValue.color) {
                                calendarSharingService.updateSharedCalendarColor(
                                    ownerUserId = ownerUserId,
                                    color = editingCalendarValue.color,
                                )
                            } else {
                                Result.success(Unit)
                            }
                        if (result.isSuccess) {
                            // Both local writes share one transaction, so color and event types
                            // are stored together; the color is written even when it is unchanged.
                            withTransaction {
                                sharedCalendarRepository.updateColor(ownerUserId, editingCalendarValue.color)
                                sharedCalendarRepository.updateSelectedEventTypes(
                                    ownerUserId,
                                    editingCalendarValue.selectedEventTypes,
                                )
                            }
                            navEventsChannel.trySend(SharedCalendarDetailsNavigationEvent.CloseScreen)
                        }
                        if (result.exceptionOrNull() != null) {
                            inputs.update {
                                val errorMessage = it.errorMessage ?: resources.getString(R.string.cloud_error)
                                it.copy(errorMessage = errorMessage)
                            }
                        }
                        inputs.update {
                            it.copy(doneLoading = false)
                        }
                    }
                }
                is SharedCalendarDetailsUiEvent.SelectedEventTypesChangedShared -> {
                    viewModelScope.launch {
                        // Applying copy to a null value leaves it null, so a selection made before
                        // init() is lost.
                        editingCalendar.update {
                            it?.copy(selectedEventTypes = event.selectedEventTypes)
                        }
                    }
                }
                is SharedCalendarDetailsUiEvent.ChangeColor -> {
                    viewModelScope.launch {
                        editingCalendar.update {
                            it?.copy(color = event.color)
                        }
                    }
                }
                is SharedCalendarDetailsUiEvent.CloseScreen -> {
                    // Closing needs no state change, so the event is sent directly without
                    // launching a coroutine.
                    navEventsChannel.trySend(SharedCalendarDetailsNavigationEvent.CloseScreen)
                }
                is SharedCalendarDetailsUiEvent.ClearErrorMessage -> {
                    inputs.update { it.copy(errorMessage = null) }
                }
            }
        }

        object Factory {
            /**
             * Every dependency comes from the given AppModule: the sharing services and
             * repositories, the context resources, the transaction runner and the calendar
             * module's status formatter.
             */
            fun create(
                ownerUserId: OwnerUserId,
                appModule: AppModule,
            ): SharedCalendarDetailsViewModel =
                SharedCalendarDetailsViewModel(
                    ownerUserId = ownerUserId,
                    calendarSharingService = appModule.sharingModule.calendarSharingService,
                    sharedCalendarRepository = appModule.sharingModule.sharedCalendarRepository,
                    authorizedUsersRepository = appModule.sharingModule.authorizedUsersRepository,
                    resources = appModule.context.resources,
                    withTransaction = appModule.withTransaction,
                    syncStatusFormatter = appModule.calendarModule.syncStatusFormatter,
                )
        }
    }
