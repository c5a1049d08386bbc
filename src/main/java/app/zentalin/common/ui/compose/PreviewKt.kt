/*
 * Shows SuperModalBottomSheet already expanded over placeholder text, so sheet content can be
 * previewed without a real screen behind it.
 */
package app.zentalin.common.ui.compose

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.layout.ColumnScope

import app.zentalin.common.ui.components.sheets.SuperModalBottomSheet

/**
 * The content parameter defaults to two centered placeholder lines, so callers only need to supply
 * sheetContent.
 */
@Composable
fun PreviewBottomSheet(
    containerColor: Color = BottomSheetDefaults.containerColor,
    content: @Composable () -> Unit = {
        Text("Some texts", textAlign = TextAlign.Center)
        Text("Some other text", textAlign = TextAlign.Center)
    },
    sheetContent: @Composable ColumnScope.() -> Unit,
) {
    // Starting Expanded makes sheetContent visible at once, without an opening step.
    val sheetState = rememberStandardBottomSheetState(
        initialValue = SheetValue.Expanded,
    )
    // onDismiss is empty, so a dismiss request changes no state kept here.
    SuperModalBottomSheet(
        onDismiss = {  },
        sheetState = sheetState,
        containerColor = containerColor,
        content = content,
        sheetContent = sheetContent
    )
}
