/*
 * Event image item that holds one text value and a flag marking it as numeric.
 */
package app.zentalin.common.ui.view

import app.zentalin.common.utils.ViewUtil
import app.zentalin.event.domain.models.Event

class DetailsImageShiftSmall(event: Event, viewUtil: ViewUtil) :
    DetailsEventImageBase(event, viewUtil) {
    var text1: String = ""
    var text1isNumber: Boolean = false
}
