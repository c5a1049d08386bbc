package app.zentalin.common.ui.view

import app.zentalin.common.utils.ViewUtil

class DetailsImageSymbol(viewUtil: ViewUtil, private val width: Int) : DetailsImageBase(viewUtil) {
    val entries = mutableListOf<Any>()

    override fun itemHeight(overallHeight: Int): Int {
        // Uses the smaller of height and width, so narrow cells also get 26dp.
        return if ((minOf(viewUtil.pxToDp(overallHeight), viewUtil.pxToDp(width)) < 50))
            viewUtil.dpToPx(26f)
        else
            viewUtil.dpToPx(27f)
    }
}
