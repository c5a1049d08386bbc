/*
 * Wraps the app's modal bottom sheet for previews, so sheet content can be rendered open and fixed
 * in place.
 */
package app.zentalin.common.ui.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import app.zentalin.common.ui.components.sheets.SuperModalBottomSheet

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PreviewBottomSheet(
    containerColor: Color = BottomSheetDefaults.ContainerColor,
    dragHandle: @Composable () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    // The sheet state starts Expanded, so the content is visible on the first frame without any
    // show call. The empty dismiss callback means drag or outside taps change nothing.
    SuperModalBottomSheet(
        onDismissRequest = {},
        sheetState = rememberStandardBottomSheetState(initialValue = SheetValue.Expanded),
        containerColor = containerColor,
        dragHandle = dragHandle,
        content = content,
    )
}
