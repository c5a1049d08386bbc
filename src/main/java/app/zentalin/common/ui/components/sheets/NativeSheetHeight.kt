/*
 * Maps sheet height choices to Android ViewGroup layout-param size constants.
 */
package app.zentalin.common.ui.components.sheets

import android.view.ViewGroup.LayoutParams

enum class NativeSheetHeight(val value: Int) {
    WrapContent(LayoutParams.WRAP_CONTENT),
    MatchParent(LayoutParams.MATCH_PARENT)
}
