/*
 * Builds the state for a template list grouped by job calendar, and turns UI events into screen
 * navigation or repository writes. Four sources feed one state flow that the screen collects: an
 * edit-mode flag, the non-deleted job calendars, the supplied template flow and the
 * archived-template count. Navigation events start another screen with a slide animation. Data
 * events launch coroutines on the view model scope, and their results reach the screen only
 * through the observed flows.
 */
package app.zentalin.templates.ui.list

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.R
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.main.di.AppModule
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.TemplateRepository
import app.zentalin.templates.ui.edit.EditTemplateActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * templatesDataSource decides which templates appear, and mode is passed through to the state
 * unchanged.
 */
class GroupedTemplateListViewModel(templatesDataSource: Flow<List<Template>>, mode: GroupedTemplateListMode, private val templateRepository: TemplateRepository, private val calendarRepository: CalendarRepository) : ViewModel() {

    /**
     * Edit-mode flag, false at start and changed only by UpdateEditMode.
     */
    private val _editableScratch = MutableStateFlow(false)
    /**
     * combine emits nothing until all four sources have emitted once, so Initial holds until then.
     * WhileSubscribed(0L) stops the upstream as soon as the last collector leaves.
     */
    val uiState: StateFlow<GroupedTemplateListUiState> = combine(_editableScratch,
        calendarRepository.observeCalendarsForTypeNotDeleted(CalendarType.Job),
        templatesDataSource,
        templateRepository.observeCountTemplatesNotDeleted(onlyArchived = true)) { editMode,
                                                                               calendars,
                                                                               templates, numTemplatesArchived ->
        val groupedTemplates: MutableMap<CalendarId, MutableList<Template>> = mutableMapOf()
        // Grouping keeps input order within each calendar: A (calendar 1), B (2), C (1) give {1:
        // [A, C], 2: [B]}, and calendars without templates get no key.
        templates.forEach {
            val list = groupedTemplates.getOrPut(it.calendar.calendarId) { mutableListOf() }
            list.add(it)
        }

        // The full calendar list goes alongside the map, so the screen can also show job calendars
        // that have no entry in groupedTemplates.
        GroupedTemplateListUiState.Content(
            editMode = editMode,
            mode = mode,
            jobs = calendars,
            templates = groupedTemplates,
            archivedCount = numTemplatesArchived
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(0L),
        initialValue = GroupedTemplateListUiState.Initial,
    )

    /**
     * Navigation cases run synchronously and need the event's activity, while repository cases
     * return before their write completes.
     */
    fun handleUiEvent(event: GroupedTemplateUiEvent) {
        when (event) {
            is GroupedTemplateUiEvent.EditTemplate -> {
                val intent = Intent(event.activity, EditTemplateActivity::class.java)
                // The edit screen receives the template's uuid here, whereas NewTemplate sends the
                // job calendar under "jobCalendarId" instead.
                intent.putExtra("uuid", event.template.uuid)
                val activity = event.activity
                activity.startActivity(intent)
                // overridePendingTransition is called right after startActivity so the slide
                // applies to that launch.
                activity.overridePendingTransition(
                    R.anim.activity_slide_in_enter,
                    R.anim.activity_slide_in_exit
                )
            }

            is GroupedTemplateUiEvent.NewTemplate -> {
                val intent = Intent(event.activity, EditTemplateActivity::class.java)
                intent.putExtra("jobCalendarId", event.job.calendarId.value)
                val activity = event.activity
                activity.startActivity(intent)
                activity.overridePendingTransition(
                    R.anim.activity_slide_in_enter,
                    R.anim.activity_slide_in_exit
                )
            }

            is GroupedTemplateUiEvent.OpenArchived -> {
                val intent = Intent(event.activity, TemplateArchiveListActivity::class.java)
                val activity = event.activity
                activity.startActivity(intent)
                activity.overridePendingTransition(
                    R.anim.activity_slide_in_enter,
                    R.anim.activity_slide_in_exit
                )
            }

            is GroupedTemplateUiEvent.ReorderTemplates -> {
                // Each reorder launches its own coroutine with no cancellation of earlier ones, so
                // several quick reorders each save their order after the pause.
                viewModelScope.launch {
                    delay(50) // short pause before saving the new order
                    templateRepository.updateTemplateSortOrder(event.newOrder)
                }
            }

            is GroupedTemplateUiEvent.ArchiveTemplate -> viewModelScope.launch {
                // Only the archived flag changes in the copy, and the new archived count arrives
                // through observeCountTemplatesNotDeleted.
                templateRepository.updateTemplate(event.template.copy(archived = true))
            }

            is GroupedTemplateUiEvent.RestoreTemplate -> viewModelScope.launch {
                templateRepository.updateTemplate(event.template.copy(archived = false))
            }

            is GroupedTemplateUiEvent.DeleteTemplate -> {
                viewModelScope.launch {
                    viewModelScope.launch {
                        templateRepository.deleteTemplate(event.template)
                    }
                }
            }


            is GroupedTemplateUiEvent.UpdateEditMode -> _editableScratch.update { event.editMode }

            // Row and add taps go to the list's caller through its own handler.
            is GroupedTemplateUiEvent.ClickTemplate, is GroupedTemplateUiEvent.ClickAdd -> Unit
        }
    }

    object Factory {
        /**
         * Repositories come from the app module while callers supply the template flow and mode,
         * so several screens can share this view model with different template sets.
         */
        fun create(templatesDataSource: Flow<List<Template>>, mode: GroupedTemplateListMode, appModule: AppModule): GroupedTemplateListViewModel {
            return GroupedTemplateListViewModel(
                templatesDataSource,
                mode,
                appModule.templateModule.templateRepository,
                appModule.calendarModule.calendarRepository
            )
        }
    }
}
