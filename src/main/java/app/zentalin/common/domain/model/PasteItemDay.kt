package app.zentalin.common.domain.model

import app.zentalin.event.domain.models.Event

// a day containing events at a paste position
class PasteItemDay {
    /**
     * Matched against the loop index in PasteItem.iconTemplateIds.
     */
    var day: Int = 0      // index relative to beginning
    val events = ArrayList<Event>()
}
