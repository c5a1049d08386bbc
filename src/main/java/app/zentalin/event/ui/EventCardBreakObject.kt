/*
 * Has the Zentalin repository create a break at startTime on the fragment's current event;
 * callable only from a coroutine.
 */
package app.zentalin.event.ui

import app.zentalin.event.domain.models.Break

suspend fun createBreakObject(eventCardFragment: EventCardFragment, startTime: Double): Break {
    return eventCardFragment.zentalinEventRepository.createBreakForEvent(eventCardFragment.event, startTime)
}
