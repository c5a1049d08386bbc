package app.zentalin.common.domain

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.WidgetUtil
import app.zentalin.main.Application
import app.zentalin.sharing.domain.SharedCalendarRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Update widgets when data change.
 *
 * Register update widget listener to listen for broad cast events that force updates the of the
 * widgets dirty flag. Listen for calendars changing and force widget update then too.
 */
class WidgetUpdater(
  private val context: Context,
  private val widgetUtil: WidgetUtil,
  private val dataChangeDelegator: DataChangeDelegator,
  private val calendarRepository: CalendarRepository,
  private val sharedCalendarRepository: SharedCalendarRepository,
  private val appScope: CoroutineScope,
) : DefaultLifecycleObserver {

  /** Update widgets when the active calendars have changed. */
  private val updateWidgetReceiver: BroadcastReceiver =
    object : BroadcastReceiver() {
      // Triggered by NOTIFICATION_ACTIVE_CALENDARS_CHANGED, per the filter registered in onCreate.
      override fun onReceive(
        context: Context,
        intent: Intent,
      ) {
        markAsDirtyAndForceUpdate()
      }
    }

  /**
   * The receiver registered here is unregistered in onDestroy, so both must stay in step.
   */
  override fun onCreate(owner: LifecycleOwner) {
    super.onCreate(owner)
    /** Mark widgets as dirty when there are data changes for events. */
    dataChangeDelegator.addListener { dataChange, _ ->
      if (dataChange.eventUuids.isEmpty()) return@addListener
      // Reached only for changes naming at least one event. It runs on Dispatchers.Default via
      // DataChangeDelegator.
      markAsDirtyAndForceUpdate()
    }
    /** Listen to active calendar changes and update widgets. */
    appScope.launch {
      // Emits once both flows have emitted. The first pair also marks widgets, and identical
      // consecutive pairs are skipped.
      combine(
          calendarRepository.observeCalendarsNotDeleted(),
          sharedCalendarRepository.observeSharedCalendars(),
          ::Pair,
        )
        .distinctUntilChanged()
        .collectLatest { markAsDirtyAndForceUpdate() }
    }
    /** Register broadcast receiver for active calendar changes. */
    context.registerReceiver(
      updateWidgetReceiver,
      IntentFilter(Constants.NOTIFICATION_ACTIVE_CALENDARS_CHANGED),
      Context.RECEIVER_EXPORTED,
    )
  }

  @Suppress("RedundantOverride")
  override fun onStart(owner: LifecycleOwner) {
    super.onStart(owner)
  }

  @Suppress("RedundantOverride")
  override fun onResume(owner: LifecycleOwner) {
    super.onResume(owner)
  }

  @Suppress("RedundantOverride")
  override fun onPause(owner: LifecycleOwner) {
    super.onPause(owner)
  }

  /**
   * Widgets marked dirty while in the foreground get only the flag, so this catches them up on
   * leaving.
   */
  override fun onStop(owner: LifecycleOwner) {
    super.onStop(owner)

    /** Update widget instantly when the app goes to stop state. */
    widgetUtil.updateWidgets()
  }

  override fun onDestroy(owner: LifecycleOwner) {
    super.onDestroy(owner)
    // Unregistering a receiver that was never registered throws IllegalArgumentException.
    context.unregisterReceiver(updateWidgetReceiver)
  }

  /**
   * Mark all widgets as dirty and force an update immediately when the app is not in the
   * foreground.
   */
  fun markAsDirtyAndForceUpdate() {
    // The flag is always set. In the foreground the actual update waits for onStop.
    widgetUtil.setWidgetDirty()

    /** Directly update widget when user is not in the app. */
    val appInForeground =
      when (val appContext = context.applicationContext) {
        is Application -> appContext.isInForground
        else -> true
      }
    if (!appInForeground) {
      widgetUtil.forceUpdateWidgets()
    }
  }
}
