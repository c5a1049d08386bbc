/*
 * Creates a default untitled event on the fragment's day and opens its detail screen, all while
 * holding uiUpdateMutex so it cannot overlap other work guarded by that mutex.
 */
package app.zentalin.event.ui

import app.zentalin.R
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.ui.detail.EventDetailFragment

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

suspend fun DaySelectionFragment.createEventFromDaySelection() {
    this.uiUpdateMutex.withLock {
        val name = getString(R.string.Untitled)
        // Both times are built from fresh intervals, so the end is always 30 minutes after the
        // start, e.g. 10 h to 10 h 30.
        val startTime = TimeInterval().addHours(10)
        val endTime = TimeInterval().addHours(10).addMinutes(30)
        // Use the device calendar only if one was used before
        val eventRepository =
            if (this.androidEventRepository.getlastUsedEventCalendarId() == null
            ) this.zentalinEventRepository else this.androidEventRepository
        val event = eventRepository.createEvent(
            name,
            startTime,
            endTime,
            startDay = this.day,
            endDay = this.day
        )

        // A null event, or a fragment with no activity, opens nothing.
        if (event != null) {
            this.activity?.let {
                EventDetailFragment.showIn(
                    it.supportFragmentManager,
                    event,
                    this.day
                )
            }
        }
        // Because it sits inside withLock, this pause keeps the mutex held 300 ms longer before
        // other waiters proceed.
        delay(300)
    }
}
