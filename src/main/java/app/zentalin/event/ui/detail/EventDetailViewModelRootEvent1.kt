package app.zentalin.event.ui.detail

import app.zentalin.event.domain.models.Event

/**
 * Returns the event and string as a Pair, event first.
 */
private suspend fun pairEventWithString(it: Event, it2: String): Pair<Event, String> = it to it2
