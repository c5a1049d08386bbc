/*
 * Builds the calendar drawer menu's state and carries out the menu's actions. The state comes from
 * combining the flow of the user's own calendars, split into jobs and events, with the flow of
 * shared calendars grouped by owner. Events either open another activity or write selection
 * changes through the repositories, and the UI state then updates from those repositories' flows.
 * The custom selection store is shared by both sides: deselecting an owner writes to it,
 * reselecting reads from it, and the state uses it for the count while nothing is selected.
 */
package app.zentalin.calendar.ui.menu

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.domain.models.canCreateMore
import app.zentalin.common.ui.DrawerContext
import app.zentalin.common.ui.theme.startSlideActivity
import app.zentalin.main.di.AppModule
import app.zentalin.pdf.CreatePdfActivity
import app.zentalin.settings.DisplayOptionsActivity
import app.zentalin.sharing.domain.SharedCalendarRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class CalendarMenuViewModel(
    private val calendarRepository: CalendarRepository,
    private val sharedCalendarRepository: SharedCalendarRepository,
    private val sharedCalendarCustomSelectionStore: SharedCalendarCustomSelectionStore,
) : ViewModel() {

    /**
     * Combine emits only once both flows have emitted, and again whenever either one does. Until
     * then subscribers see the initial value with empty lists. WhileSubscribed() with no timeout
     * stops collecting the repositories as soon as the last subscriber leaves.
     */
    val uiState: StateFlow<CalendarMenuUiState> = combine(
        calendarRepository.observeCalendarsNotDeleted(),
        sharedCalendarRepository.observeOwnersWithCalendars()
    ) { calendars, ownersWithCalendars ->
        CalendarMenuUiState(
            myJobs = calendars.filter { it.type == CalendarType.Job },
            myCalendars = calendars.filter { it.type == CalendarType.Event },
            ownerUsers = ownersWithCalendars.keys.mapNotNull { owner ->
                val calendars = ownersWithCalendars[owner].orEmpty()
                // An owner counts as selected when at least one of their calendars is selected.
                val anySelected = calendars.any { it.selected }
                // Without any selected calendar, the remembered custom selection is shown
                val selectedCalendarCount = if (anySelected) {
                    // Example: 2 of 5 calendars selected gives selectedCalendarCount 2 and
                    // totalCalendarCount 5.
                    calendars.count { it.selected }
                } else {
                    // Example: with nothing selected and three ids remembered,
                    // selectedCalendarCount is 3 even though none are currently on.
                    sharedCalendarCustomSelectionStore.get(owner.userId.value).size
                }
                CalendarMenuUiState.OwnerUser(
                    userId = owner.userId,
                    name = owner.name,
                    color = owner.color,
                    selected = anySelected,
                    selectedCalendarCount = selectedCalendarCount,
                    totalCalendarCount = calendars.size
                )
            }.sortedBy { it.name },
            canCreateNewJob = calendars.filter { it.type == CalendarType.Job }.canCreateMore()
        )
    }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = CalendarMenuUiState(
                myJobs = emptyList(),
                myCalendars = emptyList(),
                ownerUsers = emptyList()
            )
        )

    object Factory {
        // Pulls the calendar repository and the selection store from the calendar module, and the
        // shared calendar repository from the sharing module.
        fun create(appModule: AppModule): CalendarMenuViewModel {
            return CalendarMenuViewModel(
                calendarRepository = appModule.calendarModule.calendarRepository,
                sharedCalendarRepository = appModule.sharingModule.sharedCalendarRepository,
                sharedCalendarCustomSelectionStore = appModule.calendarModule.sharedCalendarCustomSelectionStore
            )
        }
    }

    fun handleUiEvent(uiEvent: CalendarMenuUiEvent) {
        when (uiEvent) {
            is CalendarMenuUiEvent.OpenDisplayOptions -> {
                // Starts right away on the calling thread, with no coroutine, because it only
                // needs the activity carried in the event.
                val intent = Intent(uiEvent.activity, DisplayOptionsActivity::class.java)
                uiEvent.activity.startSlideActivity(intent)
            }

            is CalendarMenuUiEvent.CalendarSelectedChanged -> {
                // The write runs in viewModelScope, so it is cancelled if the ViewModel is cleared
                // first. The menu reflects the change through observeCalendarsNotDeleted, not
                // through this call.
                viewModelScope.launch {
                    calendarRepository.updateSelected(
                        calendarId = uiEvent.calendarId,
                        selected = uiEvent.selected
                    )
                }
            }

            is CalendarMenuUiEvent.UpdateOwnerUserSelected -> {
                viewModelScope.launch {
                    if (uiEvent.selected) {
                        val customSelection = sharedCalendarCustomSelectionStore.get(uiEvent.ownerUserId.value)
                        // An empty remembered selection selects all of the owner's calendars.
                        // Otherwise only the remembered ids are selected, for example 2 of the
                        // owner's 5.
                        if (customSelection.isEmpty()) {
                            sharedCalendarRepository.updateCalendarsSelected(
                                uiEvent.ownerUserId,
                                true
                            )
                        } else {
                            sharedCalendarRepository.updateCalendarsSelected(
                                uiEvent.ownerUserId,
                                customSelection.toList(),
                                true
                            )
                        }

                    } else {
                        // Remember the current selection so it can be restored on reselecting the owner
                        val selectedCalendarIds = sharedCalendarRepository.getCalendarsSelected(uiEvent.ownerUserId)
                        // This must run before the deselect below. Reading afterwards would find
                        // no selected calendars, and that empty result would overwrite the
                        // remembered ids.
                        sharedCalendarCustomSelectionStore.set(uiEvent.ownerUserId.value, selectedCalendarIds.toSet())
                        sharedCalendarRepository.updateCalendarsSelected(
                            uiEvent.ownerUserId,
                            false
                        )
                    }
                }
            }

            is CalendarMenuUiEvent.OpenPdfExport -> {
                // If the activity is not a DrawerContext, monthToDisplay is null and the PDF
                // screen is opened without a month.
                val drawerContext = uiEvent.activity as? DrawerContext
                val monthToDisplay = drawerContext?.month
                // With a null activity nothing is started.
                uiEvent.activity?.let { activity ->
                    activity.startSlideActivity(CreatePdfActivity.createIntent(activity, monthToDisplay))
                }
            }
        }
    }
}
