/*
 * Pairs an event with a string as a Pair, with the event first.
 */
package app.zentalin.event.ui.detail

import app.zentalin.event.domain.models.Event

private suspend fun pairEventWithString(event: Event, string: String): Pair<Event, String> = event to string
