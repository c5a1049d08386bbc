/*
 * Image item that collects several events in a mutable list and sizes its rows from the overall
 * height and its own width.
 */
package app.zentalin.common.ui.view

import app.zentalin.common.utils.ViewUtil
import app.zentalin.event.domain.models.Event

class DetailsImageSymbol(viewUtil: ViewUtil, private val width: Int) : DetailsImageBase(viewUtil) {
    val entries = mutableListOf<Event>()

    override fun itemHeight(overallHeight: Int): Int {
        // Both sizes are converted to dp and the smaller decides: under 50 dp gives 26 dp rows,
        // otherwise 27 dp.
        return if ((minOf(viewUtil.pxToDp(overallHeight.toFloat()), viewUtil.pxToDp(width.toFloat())) < 50))
            viewUtil.dpToPx(26f)
        else
            viewUtil.dpToPx(27f)
    }
}
