/*
 * Wraps the tooltip in a sheet fragment: SheetContent hands rendering to
 * CalendarSharingTooltipContent, and contentWindowInsets pads the content by the system bar
 * insets.
 */
package app.zentalin.sharing.ui.tooltip

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.runtime.Composable

import app.zentalin.common.ui.components.sheets.SuperSheetComposeFragment

class CalendarSharingTooltipSheet : SuperSheetComposeFragment() {

    @Composable
    override fun SheetContent() {
        CalendarSharingTooltipContent()
    }

    override val contentWindowInsets: WindowInsets
        @Composable get() = WindowInsets.systemBars
}
