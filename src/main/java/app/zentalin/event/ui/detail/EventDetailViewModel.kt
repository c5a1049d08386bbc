/*
 * Backs an event detail screen. It holds the event being shown, sends each user edit to the
 * repository that owns that event, and publishes a combined UI state. rootEvent follows either a
 * pending unsaved event or the stored event for rootEventUuid. uiState joins that event with the
 * sheet inputs and a calendar count, and expands a recurring event into the chosen instance. Edits
 * that need a stored event go through ensureEventExists, which creates the pending event once,
 * under a mutex, and then repoints rootEventUuid. Calendar moves and day changes on recurrence
 * instances can produce a new event, so they set eventIdIsChanging while they run and then repoint
 * repoForEvent and rootEventUuid.
 */
package app.zentalin.event.ui.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarSource
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.extensions.asInt
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.RecurrenceUtil
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.isExternalEvent
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.event.domain.EventRepository
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventSource
import app.zentalin.event.domain.models.isRecurring
import app.zentalin.main.di.AppModule
import app.zentalin.shared.domain.models.removeDuplicatesAndSort
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Takes the event to show plus optional instance days of a recurring series. With deferCreation
 * true, sourceEvent is held in memory and is only written to a repository on the first edit that
 * needs it.
 */
@Suppress("TooManyFunctions") //has multiple ui event handlers
class EventDetailViewModel(
    sourceEvent: Event,
    recurringInstanceStartDay: CalendarDay?,
    recurringInstanceEndDay: CalendarDay?,
    internal var sourceDay: CalendarDay?,
    deferCreation: Boolean,
    private val recurrenceUtil: RecurrenceUtil,
    private val appScope: CoroutineScope,
    internal val zentalinEventRepository: ZentalinEventRepository,
    private val androidEventRepository: AndroidEventRepository,
    private val calendarRepository: CalendarRepository,
    private val prefs: Preferences
) : ViewModel() {
  /**
   * The channel is unlimited, so trySend never fails for lack of capacity, and receiveAsFlow hands
   * each value to only one collector.
   */
  private val navEventChannel = Channel<EventDetailNavigationEvent?>(capacity = Channel.UNLIMITED)
  val navEvent: Flow<EventDetailNavigationEvent?> = navEventChannel.receiveAsFlow()
  /**
   * These are mutable copies of the constructor arguments. They are cleared once a moved
   * recurrence instance becomes its own event, so uiState stops expanding the series.
   */
  private var recurringInstanceStartDay: CalendarDay? = recurringInstanceStartDay
  private var recurringInstanceEndDay: CalendarDay? = recurringInstanceEndDay

  /**
   * This is the uuid the stored-event flow observes. It is replaced after creation, after applying
   * a suggestion, after a calendar move and after an instance is split off.
   */
  private val rootEventUuid: MutableStateFlow<String> = MutableStateFlow(sourceEvent.uuid)

  /**
   * This is read each time rootEvent re-subscribes. Every place that changes it does so before
   * updating rootEventUuid, so the new uuid is observed in the right repository.
   */
  internal var repoForEvent: EventRepository = getRepoForEvent(sourceEvent)

  /**
   * While this is true, repository emissions are dropped, so the screen keeps its last event while
   * the old row is deleted and the new one created.
   */
  internal var eventIdIsChanging: Boolean = false

  /**
   * This is non-null only while the event is deferred and not yet stored. ensureEventExists or
   * applySelectedEvent clears it.
   */
  private val unsavedEvent: MutableStateFlow<Event?> = MutableStateFlow(if (deferCreation) sourceEvent else null)
  /**
   * Serializes creation so two concurrent edits cannot both create the deferred event.
   */
  private val creationMutex: Mutex = Mutex()

  // Emits the unsaved event until it is created, afterwards the stored event for the current uuid
  internal val rootEvent: StateFlow<Event> = combine(
    unsavedEvent,
    rootEventUuid
  ) { pendingEvent, uuid -> pendingEvent to uuid }
    .flatMapLatest { (pendingEvent, uuid) ->
      if (pendingEvent != null) {
        // A pending event is shown as it is, and no repository is observed.
        flowOf(pendingEvent)
      } else {
        // A null from the repository (for example, a deleted row) falls back to the original
        // sourceEvent, not to an empty state.
        repoForEvent.observeEvent(uuid, sourceEvent.calendar.ownerUserId?.value, sourceDay)
          .filter { !eventIdIsChanging }
          .map { it ?: sourceEvent }
      }
    }
    .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), sourceEvent)

  private val inputs: MutableStateFlow<EventDetailUiState.Inputs> = MutableStateFlow(
    EventDetailUiState.Inputs()
  )

  /**
   * Recomputes whenever the event, the sheet inputs, the calendar count for the event's calendar
   * type, or the unsaved flag changes.
   */
  val uiState: StateFlow<EventDetailUiState> = combine(
    rootEvent,
    inputs,
    calendarRepository.observeCalendarCountForTypeNotDeleted(sourceEvent.calendar.type),
    unsavedEvent
  ) { event, inputs, calendarCount, unsaved ->
    val startDay = recurringInstanceStartDay
    // The instance days are read at emission time, so clearing them in onChangeStartEnd takes
    // effect on the next emission.
    val endDay = recurringInstanceEndDay
    EventDetailUiState(
      rootEvent = event,
      event = if (event.isRecurring() && startDay != null && endDay != null) {
        // A recurring root is expanded to the instance between the given days only when both days
        // are set. Otherwise the root itself is shown.
        recurrenceUtil.createEvent(
          event,
          startDay.toDateInt(),
          endDay.toDateInt(),
          false.asInt()
        )
      } else {
        event
      },
      inputs = inputs,
      calendarCountForType = calendarCount,
      unsaved = unsaved != null
    )
  }.stateIn(
    scope = viewModelScope,
    started = SharingStarted.WhileSubscribed(),
    initialValue = EventDetailUiState(
      rootEvent = rootEvent.value,
      event = rootEvent.value,
      calendarCountForType = runBlocking {
        // This blocks the constructing thread once, so the first state already carries the real
        // calendar count.
        calendarRepository.getCalendarCountForTypeNotDeleted(
          sourceEvent.calendar.type
        )
      },
      unsaved = deferCreation
    )
  )

  /**
   * Sheet toggles change inputs synchronously. Data edits launch coroutines, and most first call
   * ensureEventExists so a deferred event is stored before it is changed.
   */
  fun handleUiEvent(uiEvent: EventDetailUiEvent) {
    when (uiEvent) {
      is EventDetailUiEvent.ShowTemplateSelectionSheet -> {
        inputs.update { it.copy(showTemplateSelectionSheet = uiEvent.show) }
      }

      is EventDetailUiEvent.ShowTitleSheet -> {
        inputs.update { it.copy(showTitleSheet = uiEvent.show) }
      }

      is EventDetailUiEvent.ChangeTitle -> {
        viewModelScope.launch {
          repoForEvent.updateTitle(ensureEventExists(), uiEvent.title)
        }
      }

      is EventDetailUiEvent.ApplySelectedEvent -> {
        viewModelScope.launch {
          applySelectedEvent(uiEvent.event)
        }
      }

      is EventDetailUiEvent.ChangeAllDay -> {
        viewModelScope.launch {
          repoForEvent.updateAllDay(ensureEventExists(), uiEvent.allDay)
        }
      }

      is EventDetailUiEvent.ChangeStartEndShift -> {
        viewModelScope.launch {
          // Shift times, and the break edits below, always go to the Zentalin repository with the
          // current rootEvent, with no creation step.
          zentalinEventRepository.updateStartEndTimes(
            rootEvent.value,
            uiEvent.startTime,
            uiEvent.endTime
          )
        }
      }

      is EventDetailUiEvent.ChangeStartEndEvent -> {
        viewModelScope.launch {
          // A stored event uses the event carried by the UI event, which may be a recurrence
          // instance rather than the root. A deferred event is created first.
          onChangeStartEnd(
            if (unsavedEvent.value == null) uiEvent.event else ensureEventExists(),
            uiEvent.startTime,
            uiEvent.endTime,
            uiEvent.startDay,
            uiEvent.endDay
          )
        }
      }

      is EventDetailUiEvent.NewBreak -> {
        viewModelScope.launch {
          zentalinEventRepository.createBreakForEvent(
            rootEvent.value,
            uiEvent.newBreak
          )
        }
      }

      is EventDetailUiEvent.UpdateBreak -> {
        viewModelScope.launch {
          zentalinEventRepository.updateBreakForEvent(
            rootEvent.value,
            uiEvent.br.uuid,
            uiEvent.br.startTime,
            uiEvent.br.duration,
            uiEvent.br.isWorkTime
          )
        }
      }

      is EventDetailUiEvent.ConfirmDeleteBreak -> {
        viewModelScope.launch {
          zentalinEventRepository.deleteBreakForEvent(rootEvent.value, uiEvent.br!!.uuid)
        }
      }

      is EventDetailUiEvent.ShowNotificationEditSheet -> {
        inputs.update { it.copy(showNotificationEditSheet = uiEvent.show) }
      }

      is EventDetailUiEvent.NewNotification -> {
        viewModelScope.launch {
          // The new notification is appended, then duplicates are removed and the list is sorted
          // before saving.
          val event = ensureEventExists()
          repoForEvent.updateNotifications(
            event,
            (
                    event.notifications + uiEvent.newNotification
                    ).removeDuplicatesAndSort()
          )
        }
      }

      is EventDetailUiEvent.EditNotification -> {
        inputs.update {
          it.copy(notificationForEditSheet = uiEvent.notification)
        }
      }

      is EventDetailUiEvent.UpdateNotification -> {
        viewModelScope.launch {
          val event = ensureEventExists()
          val notification = uiEvent.notification
          // A null notification means delete: the one removed is whichever was opened in the edit
          // sheet, identified by its uuid in inputs.
          val notifications = if (notification == null) {
            val editedUuid = inputs.value.notificationForEditSheet?.uuid
            event.notifications.filter { it.uuid != editedUuid }
          } else {
            event.notifications.map {
              if (it.uuid == notification.uuid) notification else it
            }.removeDuplicatesAndSort()
          }
          repoForEvent.updateNotifications(event, notifications)
        }
      }

      is EventDetailUiEvent.RecurrenceRuleChanged -> {
        viewModelScope.launch {
          repoForEvent.updateRecurrenceRule(ensureEventExists(), uiEvent.rule)
        }
      }

      is EventDetailUiEvent.CalendarChanged -> {
        viewModelScope.launch {
          onCalendarChanged(ensureEventExists(), uiEvent.targetCalendar)
        }
      }

      is EventDetailUiEvent.LocationChanged -> {
        viewModelScope.launch {
          repoForEvent.updateLocation(ensureEventExists(), uiEvent.location)
        }
      }

      is EventDetailUiEvent.NoteChanged -> {
        viewModelScope.launch {
          repoForEvent.updateNote(ensureEventExists(), uiEvent.note)
        }
      }

      is EventDetailUiEvent.ConfirmDelete -> {
        // Runs in appScope, so the delete can finish after the screen closes and viewModelScope is
        // cancelled. An unsaved event has no stored row, so nothing is deleted.
        appScope.launch {
          if (unsavedEvent.value != null) {
            return@launch
          }
          repoForEvent.deleteEvent(rootEvent.value)
        }
      }
    }
  }

  private suspend fun ensureEventExists(): Event = creationMutex.withLock {
    // With nothing pending, this returns the current root event and creates nothing.
    val selectedEvent = unsavedEvent.value ?: return rootEvent.value
    val event = repoForEvent.createEvent(
      title = selectedEvent.title,
      startTime = TimeInterval(selectedEvent.startTime),
      endTime = TimeInterval(selectedEvent.endTime),
      startDay = selectedEvent.startDay,
      endDay = selectedEvent.endDay
    ) ?: error("Could not create event")
    // sourceDay and the uuid are set before unsavedEvent is cleared. Clearing it is what switches
    // rootEvent to observe the new uuid, so that observation already sees the new values.
    sourceDay = event.startDay
    rootEventUuid.update { event.uuid }
    unsavedEvent.update { null }
    event
  }

  /**
   * Does nothing when no event is pending.
   */
  private suspend fun applySelectedEvent(selected: Event) = creationMutex.withLock {
    val pendingTemplate = unsavedEvent.value ?: return@withLock
    val repo = repoForEvent
    // A suggestion from a read-only calendar is copied into the pending template's calendar using
    // the current repository. Any other suggestion is created in its own repository and calendar.
    val event = if (selected.calendar.readOnly) {
      repo.createFromSuggestion(selected, pendingTemplate.calendar)
    } else {
      getRepoForEvent(selected).createFromSuggestion(selected, selected.calendar)
    }
    repoForEvent = getRepoForEvent(event)
    sourceDay = event.startDay
    rootEventUuid.update { event.uuid }
    unsavedEvent.update { null }
  }

  private suspend fun onChangeStartEnd(
    entry: Event,
    startTime: Double,
    endTime: Double,
    startDay: CalendarDay,
    endDay: CalendarDay
  ) {
    // Moving only the times keeps both day ints equal, so the event is updated in place. Any
    // change of start or end day counts as a day change.
    val dayChanged = entry.startDay.toDateInt() != startDay.toDateInt() ||
        entry.endDay.toDateInt() != endDay.toDateInt()
    // A recurrence instance moved to another day is split off. A new recurring event is built from
    // it, and that single instance is then deleted from the original series.
    if (dayChanged && entry.isRecurrenceInstance) {
      eventIdIsChanging = true
      val newEvent = repoForEvent.createRecurringEventFrom(entry, startTime, endTime, startDay, endDay)
      repoForEvent.deleteRecurrenceInstance(entry, entry.startDay)
      eventIdIsChanging = false
      // Clearing the instance days stops uiState from expanding the new event as an instance of
      // the old series.
      recurringInstanceStartDay = null
      recurringInstanceEndDay = null
      sourceDay = startDay
      rootEventUuid.update { newEvent.uuid }
    } else {
      repoForEvent.updateStartEnd(entry, startTime, endTime, startDay, endDay)
    }
  }

  // When moving an event to another source type, we also need to change the repo
  private suspend fun onCalendarChanged(event: Event, targetCalendar: Calendar): Event {
    // Emissions are suppressed while the event may be created in one repository and deleted from
    // another.
    eventIdIsChanging = true
    var currentEvent = event.copy()
    if (currentEvent.isExternalEvent && currentEvent.recurrenceRule != null) {
      // A recurring Android event is moved through its root event
      if (androidEventRepository.isRecurringRootEvent(currentEvent)) {
        // The event is replaced by the row found under the same uuid, and a missing row is an
        // error.
        currentEvent =
          androidEventRepository.findEventByUuid(currentEvent.uuid)
            ?: error("Android event with recurrence rule has no root event")
      }
    }
    val event = when (targetCalendar.source) {
      is CalendarSource.Zentalin -> {
        // For a Zentalin target, a Zentalin event is moved directly. An Android event is copied
        // into Zentalin, and the Android original is then deleted.
        val newEvent = when (currentEvent.eventSource) {
          EventSource.Zentalin -> zentalinEventRepository.moveEvent(currentEvent, targetCalendar)
          EventSource.AndroidCalendar -> {
            val createdEvent = zentalinEventRepository.createEventFromForeignEvent(
              currentEvent,
              targetCalendar
            )
            androidEventRepository.deleteEvent(currentEvent)
            createdEvent
          }
        }
        // The target calendar is then marked as selected.
        calendarRepository.updateSelected(targetCalendar.calendarId, true)
        newEvent
      }

      is CalendarSource.AndroidCalendar -> {
        // For an Android target, the event is created there and deleted from whichever repository
        // held it, and the calendar id is added to the active ids in preferences.
        val newEvent = androidEventRepository.createEventFromForeignEvent(currentEvent, targetCalendar)
        getRepoForEvent(currentEvent).deleteEvent(currentEvent)
        prefs.addCalendarActiveIds(setOf(targetCalendar.calendarId.value), false)
        newEvent
      }
    }
    eventIdIsChanging = false
    // The repository is switched before the uuid, because the uuid update re-subscribes rootEvent
    // through repoForEvent.
    repoForEvent = getRepoForEvent(event)
    rootEventUuid.update { event.uuid }
    return event
  }

  fun resetNavEvent() {
    // Sends null to clear navigation. On an unlimited channel this succeeds unless the channel is
    // closed.
    navEventChannel.trySend(null)
  }

  /**
   * External events go to the Android repository; all others go to the Zentalin repository.
   */
  private fun getRepoForEvent(event: Event): EventRepository {
    return if (event.isExternalEvent) {
      androidEventRepository
    } else {
      zentalinEventRepository
    }
  }

  /**
   * Pulls every dependency from AppModule. Arguments are passed by name, because the parameter
   * order here differs from the constructor's.
   */
  object Factory {
    fun create(
      inputEvent: Event,
      sourceDay: CalendarDay?,
      recurringInstanceStartDay: CalendarDay?,
      recurringInstanceEndDay: CalendarDay?,
      deferCreation: Boolean,
      appModule: AppModule
    ) = EventDetailViewModel(
      sourceEvent = inputEvent,
      recurringInstanceStartDay = recurringInstanceStartDay,
      recurringInstanceEndDay = recurringInstanceEndDay,
      sourceDay = sourceDay,
      deferCreation = deferCreation,
      recurrenceUtil = appModule.recurrenceUtil,
      appScope = appModule.coroutineScope,
      zentalinEventRepository = appModule.eventModule.zentalinEventRepository,
      androidEventRepository = appModule.eventModule.androidEventRepository,
      calendarRepository = appModule.calendarModule.calendarRepository,
      prefs = appModule.preferences
    )
  }
}
