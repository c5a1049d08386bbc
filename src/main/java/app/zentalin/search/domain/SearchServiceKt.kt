/*
 * Gives each EventType a fixed lowercase string for search use; the when covers both types.
 */
@file:JvmName("SearchServiceKt")

package app.zentalin.search.domain

import app.zentalin.event.domain.models.EventType

val EventType.searchValue: String
    get() = when (this) {
        EventType.Shift -> "shift"
        EventType.Event -> "event"
    }
