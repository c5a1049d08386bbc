/*
 * Backs the screen that creates a new calendar, or edits the name and color of a stored one and
 * deletes it. The stored calendar is read once, blocking, and kept as the fixed baseline, while a
 * separate state flow holds the copy being edited. uiState combines that copy, the observed
 * authorized users and the loading flags into one EditCalendarUiState, and starting its collection
 * picks a default color for a new calendar. handleUiEvent writes to the repository and then asks
 * the screen to close through navEvent; resetNavEvent clears that request by sending null.
 */
package app.zentalin.calendar.ui.edit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.SyncStatusFormatter
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarSource
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.cloud.data.rest.SyncSchema
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.common.domain.SuperId
import app.zentalin.common.utils.Constants
import app.zentalin.main.di.AppModule
import app.zentalin.sharing.domain.AuthorizedUsersRepository
import app.zentalin.sharing.domain.AuthorizedUsersService
import app.zentalin.sharing.domain.models.AuthorizedUser
import app.zentalin.sharing.ui.SharingPermissionFormatter
import app.zentalin.sharing.ui.components.AuthorizedUserWithPermissionItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * calendarId is null when the calendar has not been stored yet; calendarType is read only by
 * createInitialCalendar and loadInitialColor, so it matters only for new calendars.
 */
class EditCalendarViewModel(
    private val calendarId: CalendarId?,
    private val calendarType: CalendarType,
    private val calendarRepository: CalendarRepository,
    private val authorizedUsersRepository: AuthorizedUsersRepository,
    private val syncStatusFormatter: SyncStatusFormatter,
    private val authorizedUsersService: AuthorizedUsersService,
    private val appScope: CoroutineScope,
    private val sharingPermissionFormatter: SharingPermissionFormatter,
) : ViewModel() {

    // Loaded synchronously so the initial state reflects the stored calendar
    private val databaseCalendar: Calendar? by lazy {
        // This first runs while the ViewModel is being constructed, because editingCalendar's
        // initializer reads initialCalendar, so the caller's thread waits for the repository read.
        if (calendarId != null) {
            runBlocking {
                calendarRepository.getCalendar(calendarId)
            }
        } else null
    }

    private val initialCalendar: Calendar by lazy {
        // Without a stored calendar the baseline is a freshly built blank one, which also gives a
        // new calendar its id up front.
        databaseCalendar ?: createInitialCalendar()
    }

    private val isNewCalendar: Boolean by lazy {
        // Chooses between create and update in Done, and gates the color lookup in
        // loadInitialColor.
        databaseCalendar == null
    }

    /**
     * Edits go through copy(), so initialCalendar stays as the unedited original the UI state
     * compares against.
     */
    private val editingCalendar = MutableStateFlow(initialCalendar.copy())
    private val inputs = MutableStateFlow(EditCalendarUiState.Inputs())

    /**
     * With WhileSubscribed the upstream stops when the last collector leaves and restarts on the
     * next one, so onStart can run more than once.
     */
    val uiState: StateFlow<EditCalendarUiState> = run {
        val authUsers = authorizedUsersRepository.observeAuthorizedUsers()
        combine(
            editingCalendar,
            authUsers,
            inputs,
        ) { calendar, users, inputs ->
            uiStateFactory(initialCalendar, calendar, users, inputs)
        }
            .onStart {
                loadInitialColor()
            }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(),
                initialValue = uiStateFactory(
                    initialCalendar,
                    initialCalendar.copy(),
                    emptyList(),
                    inputs.value
                )
            )
    }

    /**
     * With unlimited capacity trySend does not fail for lack of room; null is a valid element,
     * used by resetNavEvent to mark the last event as handled.
     */
    private val navEventChannel = Channel<EditCalendarNavEvent?>(capacity = Channel.UNLIMITED)
    val navEvent: Flow<EditCalendarNavEvent?> = navEventChannel.receiveAsFlow()

    fun handleUiEvent(event: EditCalendarUiEvent) {
        when (event) {
            is EditCalendarUiEvent.ChangeName -> {
                // The name is trimmed on every change, so a value like "  Work " is kept as "Work"
                // and is saved in that form.
                editingCalendar.update {
                    it.copy(name = event.name.trim())
                }
            }

            is EditCalendarUiEvent.ChangeColor -> {
                editingCalendar.update {
                    it.copy(color = event.color)
                }
            }

            is EditCalendarUiEvent.ConfirmDeleteCalendar -> {
                viewModelScope.launch {
                    // A calendar that was never stored has nothing to delete, so the event is
                    // ignored.
                    val databaseCalendar = databaseCalendar ?: return@launch

                    // The loading flag is set only after this pause, and the deletion waits for it
                    // too.
                    delay(300)
                    inputs.update { it.copy(deleteLoading = true) }

                    calendarRepository.deleteCalendar(databaseCalendar)

                    // The close request is sent only after the repository call returns; no id is
                    // passed because nothing was created.
                    navEventChannel.trySend(
                        EditCalendarNavEvent.CloseScreen(
                            createdCalendarId = null
                        )
                    )

                    inputs.update { it.copy(deleteLoading = false) }

                }
            }

            is EditCalendarUiEvent.AuthorizedUserSeen -> {
                viewModelScope.launch {
                    // This only records the user as seen; the submission happens on
                    // SendAuthorizedUsersRead.
                    authorizedUsersService.prepareUserAsSeen(event.authorizedUser.userId.value)
                }
            }

            is EditCalendarUiEvent.SendAuthorizedUsersRead -> {
                // appScope is used instead of viewModelScope, so leaving the screen does not
                // cancel the submission.
                appScope.launch {
                    authorizedUsersService.submitSeenUsers()
                }
            }

            is EditCalendarUiEvent.Done -> {
                viewModelScope.launch {
                    inputs.update { it.copy(saveChangesLoading = true) }

                    if (isNewCalendar) {
                        // The snapshot makes the created calendar and the id sent back in
                        // CloseScreen the same, even if the state changes while createCalendar
                        // suspends.
                        val editingCalendar = editingCalendar.value.copy()

                        calendarRepository.createCalendar(editingCalendar)

                        navEventChannel.trySend(
                            EditCalendarNavEvent.CloseScreen(
                                createdCalendarId = editingCalendar.calendarId,
                            )
                        )
                    } else {
                        // Only name and color are written for a stored calendar; other fields of
                        // the edited copy are not saved.
                        calendarRepository.updateCalendarNameAndColor(
                            editingCalendar.value.calendarId,
                            editingCalendar.value.name,
                            editingCalendar.value.color,
                        )

                        navEventChannel.trySend(
                            EditCalendarNavEvent.CloseScreen(
                                createdCalendarId = null
                            )
                        )
                    }

                    // The flag is cleared after the close request is queued, so the spinner stays
                    // until then.
                    inputs.update { it.copy(saveChangesLoading = false) }
                }
            }
        }
    }

    fun resetNavEvent() {
        navEventChannel.trySend(null)
    }

    private fun createInitialCalendar(): Calendar {
        // The shared-calendar palette's first color is a placeholder; loadInitialColor replaces it
        // once uiState is collected.
        val color = Constants.COLORS_SHARED_CALENDARS.first()

        return Calendar(
            CalendarId(SuperId.uuidBase62()),
            null,
            "",
            calendarType,
            color,
            true,
            SyncStatus.not_active,
            null,
            null,
            SyncSchema.Current.version,
            CalendarSource.Zentalin,
            false,
            null,
            false,
            0.0,
            0.0,
            false,
        )
    }

    /**
     * Set only inside the launched coroutine, after the color has been applied, so a later restart
     * of uiState keeps the user's chosen color.
     */
    private var initialColorWasLoaded = false

    private fun loadInitialColor() {
        // Stored calendars keep their saved color.
        if (isNewCalendar) {
            if (!initialColorWasLoaded) {
                viewModelScope.launch {
                    // Event calendars get the first color not yet used by another event calendar
                    val color = when (calendarType) {
                        // Job calendars always get this fixed color.
                        CalendarType.Job -> "1d9bf0"
                        CalendarType.Event -> {
                            val currentlyUsedColors =
                                calendarRepository.findCalendarColors(CalendarType.Event)

                            // Example: if COLORS_CALENDARS were [a, b, c] and event calendars
                            // already used a, the result is b; if all three are used, the fixed
                            // fallback color is taken.
                            Constants.COLORS_CALENDARS.firstOrNull {
                                it !in currentlyUsedColors
                            } ?: "1d9bf0"
                        }
                    }

                    // The baseline is changed before editingCalendar is updated, so the emission
                    // that update triggers carries the same color in original and edit.
                    this@EditCalendarViewModel.initialCalendar.color = color
                    editingCalendar.update {
                        it.copy(
                            color = color
                        )
                    }

                    initialColorWasLoaded = true
                }
            }
        }
    }

    private fun uiStateFactory(
        initialCalendar: Calendar,
        editingCalendar: Calendar,
        authorizedUsers: List<AuthorizedUser>,
        inputs: EditCalendarUiState.Inputs,
    ): EditCalendarUiState {
        return EditCalendarUiState(
            isNewCalendar = isNewCalendar,
            original = initialCalendar,
            edit = editingCalendar,
            authorizedUsers = authorizedUsers.filter { user ->
                user.calendarIds.contains(initialCalendar.calendarId)
            }.map {
                // Each entry is built with a null permissionsText.
                AuthorizedUserWithPermissionItem(
                    authorizedUser = it,
                    permissionsText = null
                )
            },
            syncStatusText = syncStatusFormatter.getSyncStatusText(initialCalendar.syncStatus),
            lastSyncDateText = syncStatusFormatter.getLastSyncText(initialCalendar),
            inputs = inputs,
        )
    }

    class Factory(
        private val calendarId: CalendarId?,
        private val calendarType: CalendarType,
    ) {
        /**
         * Every dependency other than the id and type is taken from the matching submodule of the
         * given AppModule.
         */
        fun create(appModule: AppModule) = EditCalendarViewModel(
            calendarId = calendarId,
            calendarType = calendarType,
            calendarRepository = appModule.calendarModule.calendarRepository,
            authorizedUsersRepository = appModule.sharingModule.authorizedUsersRepository,
            syncStatusFormatter = appModule.calendarModule.syncStatusFormatter,
            authorizedUsersService = appModule.sharingModule.authorizedUsersService,
            appScope = appModule.coroutineScope,
            sharingPermissionFormatter = appModule.sharingModule.sharingPermissionFormatter,
        )
    }
}
