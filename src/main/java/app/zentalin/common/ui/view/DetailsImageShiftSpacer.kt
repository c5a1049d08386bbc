/*
 * Image item with no event whose row height is 1 dp, whatever the overall height.
 */
package app.zentalin.common.ui.view

import app.zentalin.common.utils.ViewUtil

class DetailsImageShiftSpacer(viewUtil: ViewUtil) : DetailsImageBase(viewUtil) {
    override fun itemHeight(overallHeight: Int): Int {
        return viewUtil.dpToPx(1f)
    }
}
