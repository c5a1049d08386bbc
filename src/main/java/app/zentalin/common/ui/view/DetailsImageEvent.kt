package app.zentalin.common.ui.view

import app.zentalin.common.utils.ViewUtil
import app.zentalin.event.domain.models.Event

/**
 * An event in the details image: a dot in the event's colour followed by its title.
 */
class DetailsImageEvent(val title: String, event: Event, viewUtil: ViewUtil) :
    DetailsEventImageBase(event, viewUtil)
