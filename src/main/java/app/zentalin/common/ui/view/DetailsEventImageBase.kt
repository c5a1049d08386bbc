/*
 * Gives event detail images an item height of 18 dp, switching to 19 dp once the overall height
 * reaches 75 dp.
 */
package app.zentalin.common.ui.view

import app.zentalin.common.utils.ViewUtil
import app.zentalin.event.domain.models.Event

abstract class DetailsEventImageBase(val event: Event, viewUtil : ViewUtil) : DetailsImageBase(viewUtil) {

    override fun itemHeight(overallHeight: Int): Int {
        // The pixel height is compared in dp, and the result is returned in pixels; exactly 75 dp
        // takes the 19 dp branch.
        return if (viewUtil.pxToDp(overallHeight.toFloat()) < 75) {
            viewUtil.dpToPx(18f)
        } else {
            viewUtil.dpToPx(19f)
        }
    }
}
