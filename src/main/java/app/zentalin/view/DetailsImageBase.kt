/*
 * Base for layout blocks: holds the fill color and ViewUtil; the default height is 18dp in tiles
 * under 75dp tall, 19dp otherwise.
 */
package app.zentalin.view

import app.zentalin.util.ViewUtil

abstract class DetailsImageBase constructor(
    val color:Int,
    val viewUtil: ViewUtil) {

    open fun itemHeight(tileHeight: Int):Int {
        if (viewUtil.pxToDp(tileHeight) < 75f) {
            return viewUtil.dpToPx(18f)
        } else {
            return viewUtil.dpToPx(19f)
        }
    }
}
