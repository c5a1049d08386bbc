@file:JvmName("SearchEventItemBuilderKt")

package app.zentalin.search.ui

import app.zentalin.event.domain.models.Event

/**
 * Key for a displayed event occurrence: the event's [Event.uuid] combined with its [Event.date].
 */
internal val Event.occurrenceIdentifier: String
	get() = "${uuid}_$date"
