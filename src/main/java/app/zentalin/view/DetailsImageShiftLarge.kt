/*
 * Two-line shift tile block holding both texts and whether each uses number styling; in tiles
 * under 75dp tall it is 28dp high with 16dp text lines, otherwise 33dp with 19dp lines.
 */
package app.zentalin.view

import app.zentalin.util.ViewUtil

class DetailsImageShiftLarge constructor(
    color:Int,
    viewUtil: ViewUtil)
    : DetailsImageBase(color, viewUtil) {

    // elements of this block
    var text1isNumber = false
    var text2isNumber = false
    var text1:String = ""
    var text2:String = ""

    override fun itemHeight(tileHeight: Int): Int {
        if (viewUtil.pxToDp(tileHeight) < 75f) {
            return viewUtil.dpToPx(28f)
        } else {
            return viewUtil.dpToPx(33f)
        }
    }

    fun textHeight(tileHeight: Int):Int {
        if (viewUtil.pxToDp(tileHeight) < 75f) {
            return viewUtil.dpToPx(16f)
        } else {
            return viewUtil.dpToPx(19f)
        }
    }
}
