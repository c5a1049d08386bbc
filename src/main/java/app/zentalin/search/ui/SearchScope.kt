/*
 * Narrows searches by event type; All carries a null type.
 */
package app.zentalin.search.ui

import app.zentalin.event.domain.models.EventType

enum class SearchScope(val eventType: EventType?) {
    All(null),
    Shifts(EventType.Shift),
    Events(EventType.Event),
}
