/*
 * Builds the state for choosing which device calendar each shift template exports to. Device
 * calendars arrive serialized and are decoded once into a lookup map that also holds the none
 * calendar. Stored per-template choices live in preferences and are mirrored in a StateFlow. The
 * UI state combines templates, job calendars and those choices, so writing a new choice through
 * handleUiEvent both persists it and recomputes the state at once.
 */
package app.zentalin.export.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.common.data.realm.EventCalendar
import app.zentalin.common.utils.Preferences
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.main.di.AppModule
import app.zentalin.templates.domain.TemplateRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn

class ShiftCalendarsViewModel(
    private val serializedCalendars: List<String>,
    private val defaultCalendarId: String,
    context: Context,
    private val prefs: Preferences,
    private val templateRepository: TemplateRepository,
    private val calendarRepository: CalendarRepository,
    private val androidEventRepository: AndroidEventRepository,
) : ViewModel() {

    private val calendars: List<EventCalendar> =
        serializedCalendars.map { EventCalendar.deserializerCalendar(it) }
    /**
     * Keyed by calendar id; the none calendar is inserted last, so it replaces any decoded
     * calendar sharing its id and its id always resolves.
     */
    private val calendarMap: MutableMap<String, EventCalendar> =
        calendars.associateBy { it.id }.toMutableMap().also {
            val noneCalendar = EventCalendar.noneCalendar(context)
            it[noneCalendar.id] = noneCalendar
        }

    /**
     * Fallback target when neither a stored choice nor the default id matches a known calendar.
     */
    private val defaultCalendar = calendarMap[defaultCalendarId] ?: EventCalendar.noneCalendar(context)

    /**
     * Template uuid to target calendar id, seeded from preferences and empty when nothing is
     * stored.
     */
    private val selectedCalendarConfig: MutableStateFlow<Map<String, String>> =
        MutableStateFlow(prefs.selectedCalendarSyncShiftCalendarIds ?: emptyMap())

    val uiState: StateFlow<ShiftCalendarsUiState> = combine(
        templateRepository.observeTemplatesNotDeleted(),
        calendarRepository.observeCalendarsForTypeNotDeleted(CalendarType.Job),
        selectedCalendarConfig

    ) { templates, jobs, selectedCalendarConfig ->

        val templateMap = templates.groupBy { it.calendar.calendarId }

        // Every job gets an entry, with an empty list if it has no templates. Example: template t1
        // with no stored choice looks up defaultCalendarId and gets default true; a stored id
        // missing from calendarMap falls back to defaultCalendar with default false.
        val defaultCalendarIds = jobs
            .associate { job ->
                job.calendarId to templateMap[job.calendarId].orEmpty()
                    .map { template ->
                        ShiftCalendarsUiState.TemplateWithTargetCalendar(
                            template = template,
                            targetCalendar = calendarMap[selectedCalendarConfig[template.uuid] ?: defaultCalendarId]
                                ?: defaultCalendar,
                            default = !selectedCalendarConfig.containsKey(template.uuid)
                        )
                    }
            }


        ShiftCalendarsUiState(
            jobs = jobs,
            templates = defaultCalendarIds,
            defaultCalendarId = defaultCalendarId,
            serializedCalendars = serializedCalendars
        )
    }.onStart {
        // Runs each time the combined flow starts collecting, before the first state is built.
        androidEventRepository.getCalendars()
    }.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(), ShiftCalendarsUiState()
    )

    fun handleUiEvent(event: ShiftCalendarsUiEvent) {
        when (event) {
            is ShiftCalendarsUiEvent.TargetCalendarChanged -> {
                val calendarIds = prefs.selectedCalendarSyncShiftCalendarIds?.toMutableMap()
                // A null target clears the template's stored choice; a non-null one sets it,
                // creating the map if none exists; null with nothing stored leaves the config
                // null.
                val config = if (event.targetCalendarId == null && calendarIds != null) {
                    calendarIds.remove(event.templateUuid)
                    calendarIds
                } else if (event.targetCalendarId != null) {
                    val config = calendarIds ?: mutableMapOf()
                    config[event.templateUuid] = event.targetCalendarId
                    config
                } else {
                    calendarIds
                }
                prefs.selectedCalendarSyncShiftCalendarIds = config

                // Publishing the new map makes combine emit a fresh uiState; a null config becomes
                // an empty map.
                selectedCalendarConfig.value = config ?: emptyMap()
            }
        }
    }

    /**
     * Takes the per-screen arguments and draws the remaining dependencies from the app module.
     */
    class Factory(private val appModule: AppModule) {
        fun create(
            serializedCalendars: List<String>, defaultCalendarId: String
        ): ShiftCalendarsViewModel {
            return ShiftCalendarsViewModel(
                serializedCalendars = serializedCalendars,
                defaultCalendarId = defaultCalendarId,
                context = appModule.context,
                prefs = appModule.preferences,
                templateRepository = appModule.templateModule.templateRepository,
                calendarRepository = appModule.calendarModule.calendarRepository,
                androidEventRepository = appModule.eventModule.androidEventRepository
            )
        }
    }
}
