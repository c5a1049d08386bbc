/*
 * Builds the search record for an event under the fixed "events" namespace, copying its texts and
 * adding kind and date keywords.
 */
package app.zentalin.search.data

import app.zentalin.event.domain.models.Event
import app.zentalin.search.domain.EventDateKeywords
import app.zentalin.search.domain.searchValue
import app.zentalin.shared.domain.models.locationText

fun Event.toSearchDocument(): EventSearchDocument = EventSearchDocument(
    namespace = "events",
    uuid = uuid,
    title = title,
    note = note,
    location = location?.let { it.locationText() },
    eventKind = eventType.searchValue,
    dateKeywords = EventDateKeywords(startDay, endDay).all,
)
