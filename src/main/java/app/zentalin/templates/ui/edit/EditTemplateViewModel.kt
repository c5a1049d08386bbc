/*
 * Backs the screen that creates or edits a shift template by keeping two copies of it: the stored
 * or freshly built original, and an editing copy that every UI event changes. The original, the
 * editing copy, screen inputs and the set of events affected by the edits are combined into one UI
 * state flow. Another flow carries one-shot close events. Done either creates or updates the
 * template, archive, restore and delete act on the stored copy, and the apply actions copy edited
 * fields onto existing shift events. For an existing template the screen follows database changes;
 * for a new one it watches the job calendars.
 */
package app.zentalin.templates.ui.edit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.domain.SuperId
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.Constants
import app.zentalin.event.domain.EventChanges
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.ShiftColorPalette
import app.zentalin.main.di.AppModule
import app.zentalin.shared.domain.models.Notification
import app.zentalin.shared.domain.models.removeDuplicatesAndSort
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.TemplateRepository
import app.zentalin.templates.domain.TemplateService
import app.zentalin.templates.domain.TitleAbbreviationResolver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * Handles UI inputs and UI outputs for the edit template screen.
 */
internal class EditTemplateViewModel private constructor(
    uuid: String?,
    private val jobCalendarId: String?,
    private val autoInsertAtDay: CalendarDay?,
    private val templateRepository: TemplateRepository,
    private val templateService: TemplateService,
    private val titleAbbreviationResolver: TitleAbbreviationResolver,
    private val zentalinEventRepository: ZentalinEventRepository,
    private val calendarRepository: CalendarRepository,
    private val appScope: CoroutineScope
) : ViewModel() {

    /**
     * The template as stored in the database, null when a new template is being created.
     */
    private var databaseTemplate: Template? = uuid?.let { runBlocking { templateRepository.findTemplateByUuid(uuid) } }

    /**
     * Fixed once at construction. Later changes to databaseTemplate, such as after a copy, do not
     * change it, so auto abbreviation and the create-or-update choice stay as they were chosen
     * here.
     */
    private val isNewTemplate = databaseTemplate == null
    /**
     * Set once defaults have been filled in or a stored template has arrived, so
     * loadDataForInitialTemplate does not replace the color or calendar again.
     */
    private var initialTemplateComplete: Boolean = false

    /**
     * Holds the template to compare edits against. For a new template it starts as a built
     * template and is then given a free color and a calendar by loadDataForInitialTemplate.
     */
    private val originalTemplate = MutableStateFlow(databaseTemplate ?: createInitialTemplate())
    /**
     * A separate copy, so edits change only this flow and the UI can diff it against the original.
     */
    internal val editingTemplate = MutableStateFlow(originalTemplate.value.copy())
    /**
     * Auto abbreviation starts on only for new templates. An existing template keeps the
     * abbreviation it has.
     */
    private val inputs = MutableStateFlow(EditTemplateUiState.Inputs(autoAbbr = isNewTemplate))
    /**
     * Holds the event uuids per field, as returned by findEventsAffectedByTemplateChange. Both the
     * apply rows and the apply actions read it.
     */
    private val eventChanges = MutableStateFlow(EventChanges())

    /**
     * Any change in one of the four flows rebuilds the state through uiStateFactory.
     */
    val uiState: StateFlow<EditTemplateUiState> = combine(originalTemplate, editingTemplate, inputs, eventChanges, ::uiStateFactory)
        .onStart {
            // onStart runs each time collection starts. With WhileSubscribed, that includes a new
            // subscriber arriving after all earlier ones left, so the affected events are
            // recomputed and defaults loaded again if they are still missing.
            updateApplyButtons()
            loadDataForInitialTemplate()
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = uiStateFactory(originalTemplate.value, editingTemplate.value, inputs.value, EventChanges()))

    /**
     * With unlimited capacity, trySend never fails for lack of room. A close request sent before
     * the screen collects is kept until it is read.
     */
    internal val navEventsChannel = Channel<EditTemplateNavigationEvent>(Channel.UNLIMITED)
    /**
     * receiveAsFlow hands each event to one collector only, so a close is acted on once.
     */
    val navEvents = navEventsChannel.receiveAsFlow()


    init {
        // Close screen whenever referenced template is deleted or update UI state if referenced template
        // is archived, changed or restored.
        if (uuid != null) {
            with(viewModelScope) {
                launch {
                    // collectLatest drops handling of an older emission when a newer one arrives.
                    templateRepository.observeTemplateByUUidNotDeleted(uuid).collectLatest { template ->
                        if (template == null) { // Referenced template was deleted, close screen
                            navEventsChannel.trySend(EditTemplateNavigationEvent.CloseScreen)
                        } else {
                            // A stored template needs no default color or calendar, so this blocks
                            // loadDataForInitialTemplate.
                            initialTemplateComplete = true
                            databaseTemplate = template

                            originalTemplate.update {
                                template
                            }
                            // The editing copy is replaced only when it holds a template with a
                            // different uuid. Otherwise pending user edits are kept while the
                            // original follows the database.
                            editingTemplate.update { currentValue ->
                                // Never overwrite dirty editing values
                                if (currentValue.uuid == template.uuid) {
                                    currentValue
                                } else {
                                    template
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // This is a new template; close the screen when no job calendar is left
            with(viewModelScope) {
                launch {
                    // Only calendars of type Job that are not deleted are observed. A new template
                    // needs one of them, and the default is looked up in
                    // loadDataForInitialTemplate.
                    calendarRepository.observeCalendarsForTypeNotDeleted(CalendarType.Job).collectLatest { calendars ->
                        if (calendars.isEmpty()) { // All job calendars were deleted, close the screen
                            navEventsChannel.trySend(EditTemplateNavigationEvent.CloseScreen)
                        }
                    }
                }
            }
        }
    }

    /**
     * Routes every UI event to an update of editingTemplate or inputs, or to a coroutine that
     * writes to the repositories. Most events that change the editing copy also call
     * updateApplyButtons so the affected events are recomputed.
     */
    fun handleUiEvent(event: EditTemplateUiEvent) {
        when (event) {
            is EditTemplateUiEvent.ChangeTitle -> {
                // The title is stored trimmed, so "  Night " becomes "Night" before an
                // abbreviation is derived from it.
                editingTemplate.update { it.copy(title = event.title.trim()) }
                updateAutoAbbreviation()
            }
            is EditTemplateUiEvent.ShowTitleSheet -> inputs.update {
                if (event.show) {
                    it.copy(showTitleSheet = true)
                } else {
                    // Hiding the sheet also clears the row highlight.
                    it.copy(showTitleSheet = false, highlightTitleRow = false)
                }
            }
            is EditTemplateUiEvent.HighlightTitleRow -> inputs.update { it.copy(highlightTitleRow = event.highlight) }
            is EditTemplateUiEvent.ApplySelectedTemplate -> {
                with(event.template) {
                    // An empty title in the chosen template leaves the current title and
                    // abbreviation as they are.
                    if (title.isNotEmpty()) {
                        editingTemplate.update { it.copy(title = title.trim()) }
                        updateAutoAbbreviation()
                    }

                    // Times are taken over only while building a new template and only until the
                    // user has touched the times or the all-day switch.
                    if (isNewTemplate && !inputs.value.userDidEditTimes) {
                        editingTemplate.update { template ->
                            if (allDay) {
                                // An all-day source sets only the flag, and the existing start and
                                // end times are kept.
                                template.copy(allDay = true)
                            } else {
                                template.copy(
                                    startTime = startTime,
                                    endTime = endTime,
                                    allDay = false,
                                )
                            }
                        }
                    }
                }
                updateApplyButtons()
            }
            is EditTemplateUiEvent.ChangeColor -> editingTemplate.update { it.copy(color = event.color) }
            is EditTemplateUiEvent.ChangeIcon -> {
                editingTemplate.update { it.copy(abbreviation = event.abbreviation) }
                // A hand-chosen abbreviation turns auto abbreviation off, so later title changes
                // no longer overwrite it.
                inputs.update { it.copy(autoAbbr = false) }
            }
            is EditTemplateUiEvent.ChangeAllDay -> {
                editingTemplate.update { it.copy(allDay = event.allDay) }
                // Marks times as user-edited, so a later ApplySelectedTemplate leaves them alone.
                inputs.update { it.copy(userDidEditTimes = true) }
                updateApplyButtons()
            }
            is EditTemplateUiEvent.ChangeStartEnd -> {
                editingTemplate.update { it.copy(startTime = event.start.value, endTime = event.end.value) }
                inputs.update { it.copy(userDidEditTimes = true) }
                updateApplyButtons()
            }
            is EditTemplateUiEvent.NewBreak -> {
                editingTemplate.update { it.copy(breaks = it.breaks + event.newBreak) }
                updateApplyButtons()
            }
            is EditTemplateUiEvent.UpdateBreak -> {
                // Replaces the break whose uuid matches. If none matches, the list stays the same.
                editingTemplate.update { template -> template.copy(breaks = template.breaks.map { br -> if (br.uuid == event.br.uuid) event.br else br }) }
                updateApplyButtons()
            }
            is EditTemplateUiEvent.ConfirmDeleteBreak -> {
                editingTemplate.update { template -> template.copy(breaks = template.breaks.filter { it.uuid != event.br.uuid }) }
                updateApplyButtons()
            }
            is EditTemplateUiEvent.NewNotification -> {
                // The new notification is appended and the list is passed through
                // removeDuplicatesAndSort.
                editingTemplate.update { it.copy(notifications = (it.notifications + event.newNotification).removeDuplicatesAndSort()) }
                updateApplyButtons()
            }
            is EditTemplateUiEvent.EditNotification -> inputs.update { it.copy(notificationForEditSheet = event.notification) }
            is EditTemplateUiEvent.UpdateNotification -> {
                // A null notification means the one open in the edit sheet should be removed. A
                // non-null one replaces the entry with the same uuid.
                event.notification.let { notification: Notification? ->
                    if (notification == null) {
                        editingTemplate.update {
                            // The uuid to remove comes from inputs, set earlier by
                            // EditNotification, not from the event.
                            val notificationForEditSheet = inputs.value.notificationForEditSheet
                            it.copy(notifications = it.notifications.filter { it.uuid != notificationForEditSheet?.uuid })
                        }
                    } else {
                        editingTemplate.update {
                            it.copy(notifications = it.notifications.map { n -> if (n.uuid == notification.uuid) notification else n }.removeDuplicatesAndSort())
                        }
                    }
                }
                updateApplyButtons()
            }
            is EditTemplateUiEvent.UpdateJob -> {
                // The calendar is loaded asynchronously. An id with no calendar leaves the
                // template's calendar unchanged.
                viewModelScope.launch {
                    calendarRepository.getCalendar(event.calendarId)?.let { calendar ->
                        editingTemplate.update { it.copy(calendar = calendar) }
                    }
                }
            }
            is EditTemplateUiEvent.ChangeLocation -> {
                editingTemplate.update { it.copy(location = event.location)}
                updateApplyButtons()
            }
            EditTemplateUiEvent.ConfirmArchive -> {
                viewModelScope.launch {
                    // For a new template databaseTemplate is null, so nothing is written, but the
                    // screen still closes.
                    databaseTemplate?.let { templateRepository.updateTemplate(it.copy(archived = true)) }
                    navEventsChannel.trySend(EditTemplateNavigationEvent.CloseScreen)
                }
            }
            EditTemplateUiEvent.ConfirmRestore -> {
                viewModelScope.launch {
                    databaseTemplate?.let { templateRepository.updateTemplate(it.copy(archived = false)) }
                    navEventsChannel.trySend(EditTemplateNavigationEvent.CloseScreen)
                }
            }
            EditTemplateUiEvent.ConfirmDelete -> {
                viewModelScope.launch {
                    // Removes the stored template. The observer in init then also sees null and
                    // sends its own close request.
                    databaseTemplate?.let { templateRepository.deleteTemplate(it) }
                    navEventsChannel.trySend(EditTemplateNavigationEvent.CloseScreen)
                }
            }
            is EditTemplateUiEvent.ShowApplyDialog -> showApplyDialog(event.dialog)
            is EditTemplateUiEvent.DonePressed -> {
                // A press while a save is still running is ignored, so the template is not saved twice.
                if (inputs.value.savingChangesLoading) return
                viewModelScope.launch {
                    // The flag is set inside the coroutine, so the check above only sees it once
                    // the coroutine has started.
                    inputs.update { it.copy(savingChangesLoading = true) }

                    if (isNewTemplate) {
                        // A copy of the current edit is saved. If a day was given, a shift using
                        // the new template is also created on that day.
                        editingTemplate.value.copy().also { template ->
                            templateRepository.createTemplate(template)
                            autoInsertAtDay?.run {
                                zentalinEventRepository.createShiftWithTemplate(this, template, null, null)
                            }
                        }
                    } else {
                        // Passes both the stored and the edited template to updateTemplate.
                        databaseTemplate?.let { templateRepository.updateTemplate(it, editingTemplate.value.copy()) }
                    }

                    inputs.update { it.copy(savingChangesLoading = false) }
                    navEventsChannel.trySend(EditTemplateNavigationEvent.CloseScreen)
                }
            }

            // Applying to events runs in the app scope, not the view model scope
            is EditTemplateUiEvent.ApplyTimesInCalendar -> {
                // Runs in appScope, so the write to events does not depend on the screen's
                // lifetime.
                appScope.launch {
                    inputs.update { it.copy(applyDialogLoading = true) }
                    with(editingTemplate.value) {
                        // Only the events listed under time in eventChanges get the edited start
                        // and end times.
                        zentalinEventRepository.applyTimesToEvents(eventChanges.value.time, startTime, endTime)
                    }
                    // Closing the dialog also clears the loading flag. The affected events are
                    // then recomputed, which normally empties this group and hides its row.
                    showApplyDialog(ApplyDialog.None)
                    updateApplyButtons()
                }
            }
            is EditTemplateUiEvent.ApplyAllDayInCalendar -> {
                appScope.launch {
                    inputs.update { it.copy(applyDialogLoading = true) }
                    with(editingTemplate.value) {
                        // Sets the all-day value on the events listed under allDay.
                        zentalinEventRepository.applyAllDayToEvents(eventUuids = eventChanges.value.allDay, value = allDay)
                    }
                    showApplyDialog(ApplyDialog.None)
                    updateApplyButtons()
                }
            }
            is EditTemplateUiEvent.ApplyBreaksInCalendar -> {
                appScope.launch {
                    inputs.update { it.copy(applyDialogLoading = true) }
                    with(editingTemplate.value) {
                        // Gives the events listed under breaks the edited break list.
                        zentalinEventRepository.applyBreaksToEvents(eventUuids = eventChanges.value.breaks, breaks = breaks)
                    }
                    showApplyDialog(ApplyDialog.None)
                    updateApplyButtons()
                }
            }
            is EditTemplateUiEvent.ApplyNotificationsInCalendar -> {
                appScope.launch {
                    inputs.update { it.copy(applyDialogLoading = true) }

                    with(editingTemplate.value) {
                        // Gives the events listed under notifications the edited notifications.
                        zentalinEventRepository.applyNotificationsToEvents(eventUuids = eventChanges.value.notifications, notifications = notifications)
                    }

                    showApplyDialog(ApplyDialog.None)
                    updateApplyButtons()
                }
            }
            is EditTemplateUiEvent.ApplyLocationInCalendar -> {
                appScope.launch {
                    inputs.update { it.copy(applyDialogLoading = true) }

                    with(editingTemplate.value) {
                        // Gives the events listed under location the edited location.
                        zentalinEventRepository.applyLocationToEvents(eventUuids = eventChanges.value.location, location = location)
                    }

                    showApplyDialog(ApplyDialog.None)
                    updateApplyButtons()
                }
            }
            is EditTemplateUiEvent.SelectTargetForCopyDialog -> inputs.update { it.copy(showSelectTargetForCopyDialog = event.show) }
            is EditTemplateUiEvent.CopyTemplate -> viewModelScope.launch {
                // A 300 ms wait comes before the copy is made.
                delay(300)

                // Duplicates the current edit, including unsaved changes, into the chosen job
                // calendar and returns the new uuid.
                val newUuid = templateService.duplicateTemplate(template = editingTemplate.value, targetCalendar = event.targetJob.value)
                inputs.update { it.copy(isDuplicating = true) }

                // If the copy is found, the screen switches to it: it becomes both the stored and
                // the editing template. If the lookup returns null, the current template stays on
                // screen.
                templateRepository.findTemplateByUuid(newUuid)?.let { templateCopy ->
                    delay(300)

                    initialTemplateComplete = true
                    databaseTemplate = templateCopy
                    originalTemplate.update { templateCopy }
                    editingTemplate.update { templateCopy }
                }

                // Cleared whether or not the copy was found.
                inputs.update { it.copy(isDuplicating = false) }
            }
        }
    }

    /**
     * Derives an abbreviation from the current title through titleAbbreviationResolver. This
     * happens only for new templates whose abbreviation has not been chosen by hand.
     */
    private fun updateAutoAbbreviation() {
        val title = editingTemplate.value.let { it.title }

        // Auto update abbreviation from typed text unless it was hand edited
        if (isNewTemplate && inputs.value.autoAbbr) {
            // An empty title keeps the last abbreviation rather than asking the resolver for one.
            if (title.isEmpty()) return

            val abbreviation = titleAbbreviationResolver.abbreviation(title)
            editingTemplate.update {
                it.copy(abbreviation = abbreviation)
            }
        }
    }

    /**
     * Every dialog change, including switching to None, resets the loading flag.
     */
    private fun showApplyDialog(dialog: ApplyDialog) = inputs.update { it.copy(currentApplyDialog = dialog, applyDialogLoading = false) }

    /**
     * Recomputes, in a coroutine, which stored events differ from the editing copy and stores them
     * in eventChanges. The uiState then shows or hides the apply rows from that result.
     */
    private fun updateApplyButtons() {
        viewModelScope.launch {
            // Reads the editing copy when the coroutine runs, not when this method was called.
            val changes = templateService.findEventsAffectedByTemplateChange(editingTemplate.value)
            eventChanges.update { changes }
        }
    }

    /**
     * Create a never saved version of an [Template]
     */
    private fun createInitialTemplate(): Template =
        TemplateDummy(
            uuid = SuperId.uuidBase62()
        ).toDomain()

    /**
     * Fills in values that don't have defaults with calculated values
     */
    private fun loadDataForInitialTemplate() {
        // Runs only for new templates that have not yet been given defaults. A copy made with
        // CopyTemplate has set initialTemplateComplete, so it is skipped.
        if (isNewTemplate && !initialTemplateComplete) {
            viewModelScope.launch {
                // When selecting a color for a new template, have a default color but try find another free color first

                val color =
                    templateRepository.findTemplateColors()
                        .let { takenColors -> ShiftColorPalette.allVibrantColors().firstOrNull { vibrantColor -> !takenColors.contains(vibrantColor) } }
                        ?: Constants.COLOR_INITIAL

                // Uses the passed job calendar id, or the default job calendar id when none was
                // given.
                val calendar = calendarRepository.getCalendar(CalendarId(jobCalendarId ?: Calendar.DefaultJobCalendarId.value))
                // A missing calendar makes require throw IllegalArgumentException.
                require(calendar != null)

                // The same change goes to both original and editing copy, so the default color and
                // calendar do not count as user edits.
                fun Template.transformation() = copy(color = color, calendar = calendar)

                originalTemplate.update { it.transformation() }
                editingTemplate.update { it.transformation() }
                initialTemplateComplete = true
            }
        }
    }

    /**
     * Builds the UI state and decides which "Apply to shift events" rows are visible
     */
    private fun uiStateFactory(original: Template, edit: Template, inputs: EditTemplateUiState.Inputs, eventChanges: EventChanges): EditTemplateUiState {
        // Every apply row is hidden for archived templates. Example: switching a template from
        // all-day to timed fills eventChanges.allDay, which shows the time row rather than the
        // all-day row, because the edit is no longer all-day.
        return EditTemplateUiState(
            isInitialTemplate = isNewTemplate,
            original = original,
            edit = edit,
            inputs = inputs,
            eventChanges = eventChanges,
            showApplyTimeChanges = !edit.archived && !edit.allDay && (eventChanges.time.isNotEmpty() || eventChanges.allDay.isNotEmpty()),
            showApplyAllDayChanges = !edit.archived && edit.allDay && (eventChanges.allDay.isNotEmpty()),
            showApplyBreakChanges = !edit.archived && eventChanges.breaks.isNotEmpty(),
            showApplyNotificationChanges = !edit.archived && eventChanges.notifications.isNotEmpty(),
            showApplyLocationChanges = !edit.archived && eventChanges.location.isNotEmpty(),
        )
    }

    /**
     * Builds the view model with its repositories, services and app scope taken from the
     * AppModule.
     */
    object Factory {
        fun create(appModule: AppModule, uuid: String?, jobCalendarId: String?, autoInsertAtDay: CalendarDay?) = EditTemplateViewModel(
            uuid = uuid,
            jobCalendarId = jobCalendarId,
            autoInsertAtDay = autoInsertAtDay,
            templateRepository = appModule.templateModule.templateRepository,
            templateService = appModule.templateModule.templateService,
            titleAbbreviationResolver = appModule.templateModule.titleAbbreviationResolver,
            zentalinEventRepository = appModule.eventModule.zentalinEventRepository,
            calendarRepository = appModule.calendarModule.calendarRepository,
            appScope = appModule.coroutineScope
        )
    }
}
