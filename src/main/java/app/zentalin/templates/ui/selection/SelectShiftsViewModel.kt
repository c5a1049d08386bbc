/*
 * Keeps the user's choice of job calendars and shift templates for a selection screen and merges
 * it with the live lists of jobs and templates into one UI state. Toggle events edit a raw input
 * state, and the combined flow works out from it what the UI shows. Save reads the latest UI
 * state, builds the result from it and sends it as a one-time navigation event. In exclude mode
 * the raw template list holds the excluded templates, and both the shown state and the result are
 * inverted to match.
 */
package app.zentalin.templates.ui.selection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.main.di.AppModule
import app.zentalin.templates.domain.TemplateRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * initialSelectedJobs is a var because the start step replaces an empty list with all jobs, which
 * also resets the baseline used for hasChanges.
 */
class SelectShiftsViewModel(
    private var initialSelectedJobs: List<CalendarId>,
    initialSelectedTemplates: List<String>,
    private val filterResultForJobs: Boolean,
    private val excludeMode: Boolean,
    private val calendarRepository: CalendarRepository,
    private val templateRepository: TemplateRepository,
) : ViewModel() {

    /**
     * Unlimited capacity means trySend in Save never fails for lack of room; receiveAsFlow hands
     * each event to a single collector once.
     */
    private val navEventsChannel = Channel<SelectShiftsNavEvent>(capacity = Channel.UNLIMITED)
    val navEvents: Flow<SelectShiftsNavEvent> = navEventsChannel.receiveAsFlow()

    /**
     * Raw selection edited by toggles; in exclude mode selectedTemplates lists the excluded
     * template uuids, not the chosen ones.
     */
    private val inputs = MutableStateFlow(
        SelectShiftsUiState.Inputs(
            selectedJobs = initialSelectedJobs,
            selectedTemplates = initialSelectedTemplates,
        )
    )

    /**
     * Recomputed whenever the job list, the template list or the inputs emit.
     */
    val uiState = combine(
        calendarRepository.observeCalendarsForTypeNotDeleted(CalendarType.Job),
        templateRepository.observeTemplatesNotDeleted(),
        inputs
    ) { jobs, templates, currentInputs ->

        val templatesByJobId = templates.groupBy {
            it.calendar.calendarId
        }

        // In exclude mode the inputs hold the excluded templates, so the UI shows the complement as selected
        val (effectiveSelectedTemplates, effectiveSelectedJobs) = when {
            excludeMode -> {
                // All template uuids currently stored; for example, templates [A, B, C] with
                // inputs [A] give a shown selection of [B, C].
                val templateUuids = templates.map { it.uuid }
                val notSelectedTemplateUuids =
                    templateUuids.filterNot { currentInputs.selectedTemplates.contains(it) }

                Pair(
                    notSelectedTemplateUuids,
                    currentInputs.selectedJobs,
                )
            }

            else -> {
                Pair(
                    currentInputs.selectedTemplates,
                    currentInputs.selectedJobs,
                )
            }
        }

        // Compared as sets so that order and duplicates do not count, and against the raw inputs,
        // so in exclude mode it tracks the excluded uuids directly.
        val hasChanges =
                currentInputs.selectedTemplates.toSet() != initialSelectedTemplates.toSet()
                        || currentInputs.selectedJobs.toSet() != initialSelectedJobs.toSet()

        SelectShiftsUiState(
            jobs = jobs,
            templates = templatesByJobId,
            selectedTemplates = effectiveSelectedTemplates,
            selectedJobs = effectiveSelectedJobs,
            excludeMode = excludeMode,
            filterResultForJobs = filterResultForJobs,
            hasChanges = hasChanges,
        )

    }.onStart {

        // Without preselected jobs, all existing jobs start out selected
        if (initialSelectedJobs.isEmpty()) {
            // One-off read of the current jobs instead of the observed flow.
            val allJobs = calendarRepository.getCalendarsForTypeNotDeleted(CalendarType.Job)
            val allJobIds = allJobs.map { it.calendarId }

            // The baseline is replaced before the inputs are updated, so the emission this causes
            // sees identical sets and hasChanges stays false for the automatic preselection.
            initialSelectedJobs = allJobIds

            inputs.update {
                it.copy(
                    selectedJobs = allJobIds
                )
            }
        }

    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(),
        SelectShiftsUiState(
            selectedTemplates = initialSelectedTemplates,
            selectedJobs = initialSelectedJobs,
            filterResultForJobs = filterResultForJobs,
            excludeMode = excludeMode,
        )
    )

    fun handleUiEvent(event: SelectShiftsUiEvent) {
        when (event) {
            is SelectShiftsUiEvent.ToggleShift -> {
                // Adds the uuid if it is absent and removes it if it is present; in exclude mode
                // this flips whether the template is excluded.
                inputs.update {
                    it.copy(
                        selectedTemplates = if (it.selectedTemplates.contains(event.templateUuid)) {
                            it.selectedTemplates - event.templateUuid
                        } else
                            it.selectedTemplates + event.templateUuid
                    )
                }
            }

            is SelectShiftsUiEvent.ToggleJob -> {
                inputs.update {
                    val jobId = event.job.calendarId

                    it.copy(
                        selectedJobs = if (it.selectedJobs.contains(jobId)) {
                            it.selectedJobs - jobId
                        } else
                            it.selectedJobs + jobId
                    )
                }
            }

            SelectShiftsUiEvent.Save -> {

                // Reads uiState.value, so the result reflects the last emitted state rather than
                // the raw inputs.
                val result = buildResult()

                navEventsChannel.trySend(
                    SelectShiftsNavEvent.CloseScreenWithResult(
                        result = result
                    )
                )
            }
        }
    }

    /**
     * Turns the shown selection into the returned ids. Example: templates A and B belong to job 1
     * and C to job 2, exclude mode is on with A excluded, so B and C are shown selected. With
     * filterResultForJobs and only job 1 selected, the filter keeps B, and the result's templates
     * become {A, B, C} minus {B}, which is A and C, with jobs [1].
     */
    private fun buildResult(): SelectShiftsActivity.Result {
        val templates = uiState.value.templates.values.flatten()
        val jobs = uiState.value.jobs
        val selectedTemplates = uiState.value.selectedTemplates
        val selectedJobs = uiState.value.selectedJobs

        // Ids of jobs that own at least one template.
        val availableJobIds = templates.map { it.calendar.calendarId }.toSet()

        // Only jobs that have at least one template count
        val availableJobs =
            jobs.filter { job -> availableJobIds.contains(job.calendarId) }
                .map { it.calendarId }

        // Drops selected jobs that are gone or have no templates, so the returned job list only
        // holds jobs that have templates.
        val effectiveSelectedJobs = selectedJobs.filter { job -> availableJobs.contains(job) }

        val resultTemplateUuids = templates.filter { template ->
            val selected = selectedTemplates.contains(template.uuid)
            val jobSelected = effectiveSelectedJobs.contains(template.calendar.calendarId)

            // When set, a selected template only counts if its job is also selected.
            if (filterResultForJobs) {
                selected && jobSelected
            } else {
                selected
            }
        }.let { filtered ->
            if (excludeMode)
                // Turns the shown selection back into the excluded set, limited to templates whose
                // job is still listed.
                templates.filter { availableJobs.contains(it.calendar.calendarId) }.map { it.uuid }
                    .toSet() - filtered.map { it.uuid }.toSet()
            else
                filtered.map { it.uuid }.toSet()
        }

        return SelectShiftsActivity.Result(
                resultTemplateUuids.toList(),
            selectedJobs = effectiveSelectedJobs.map { it.value }
            )
    }

    /**
     * Builds the view model with the repositories taken from the app module.
     */
    object Factory {
        fun create(
            selectedJobs: List<CalendarId>,
            selectedShifts: List<String>,
            excludeMode: Boolean,
            filterResultForJobs: Boolean,
            appModule: AppModule,
        ): SelectShiftsViewModel {

            return SelectShiftsViewModel(
                initialSelectedJobs = selectedJobs,
                initialSelectedTemplates = selectedShifts,
                excludeMode = excludeMode,
                filterResultForJobs = filterResultForJobs,
                calendarRepository = appModule.calendarModule.calendarRepository,
                templateRepository = appModule.templateModule.templateRepository,
            )
        }
    }
}
