/*
 * Base for image items, each reporting its height given the overall height.
 */
package app.zentalin.common.ui.view

import app.zentalin.common.utils.ViewUtil

abstract class DetailsImageBase(val viewUtil: ViewUtil) {
    abstract fun itemHeight(overallHeight: Int): Int
}
