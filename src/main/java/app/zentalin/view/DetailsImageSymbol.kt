/*
 * A red DetailsImageBase that holds an untyped list of entries and sizes its rows from the smaller
 * of the given size and its width.
 */
package app.zentalin.view

import android.graphics.Color

import app.zentalin.util.ViewUtil

import java.util.ArrayList

class DetailsImageSymbol internal constructor(viewUtil: ViewUtil, private val width: Int) : DetailsImageBase(Color.RED, viewUtil) {
    val entries: MutableList<Any>

    override fun itemHeight(px: Int): Int {
        // Both sizes are compared in dp. For example, 40 dp and 80 dp give a minimum of 40, which
        // is under 50, so rows are 26 dp.
        val minDP = Math.min(viewUtil.pxToDp(px), viewUtil.pxToDp(width))
        return if (minDP < 50) viewUtil.dpToPx(26f)
        else viewUtil.dpToPx(27f)
    }

    init {
        entries = ArrayList()
    }
}
