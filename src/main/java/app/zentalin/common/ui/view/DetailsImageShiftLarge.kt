/*
 * Event image item that holds two text values, each with a flag marking it as numeric, and picks
 * its row height from the overall height.
 */
package app.zentalin.common.ui.view

import app.zentalin.common.utils.ViewUtil
import app.zentalin.event.domain.models.Event

class DetailsImageShiftLarge(event: Event, viewUtil: ViewUtil) :
    DetailsEventImageBase(event, viewUtil) {
    var text1: String = ""
    var text1isNumber: Boolean = false
    var text2isNumber: Boolean = false
    var text2: String = ""

    override fun itemHeight(overallHeight: Int): Int {
        // Compared in dp: an overall height under 75 dp gives 28 dp rows, otherwise 33 dp, so 70
        // dp gives 28 dp.
        return if (viewUtil.pxToDp(overallHeight.toFloat()) < 75)
            viewUtil.dpToPx(28f)
        else
            viewUtil.dpToPx(33f)
    }
}
