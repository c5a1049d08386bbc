/*
 * Layout block for a point event, carrying its title; rows are 16dp high in tiles under 50dp tall,
 * 18dp otherwise.
 */
package app.zentalin.view

import app.zentalin.util.ViewUtil

class DetailsImageEvent constructor(
    title: String,
    color: Int,
    viewUtil: ViewUtil)
                        : DetailsImageBase(color, viewUtil) {

    // elements of this block
    val title = title

    override fun itemHeight(tileHeight: Int): Int {
        if (viewUtil.pxToDp(tileHeight) < 50f) {
            return viewUtil.dpToPx(16f)
        } else {
            return viewUtil.dpToPx(18f)
        }
    }
}
