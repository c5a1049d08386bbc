/*
 * Shows content in a modal bottom sheet that opens fully expanded, spans the full width, and has
 * no drag handle or window insets. The sheet and its content share one LazyListState: the sheet's
 * value-change check reads it, and the content receives it through LocalNestedLazyListState. A
 * nested list scrolled below its top therefore blocks swiping the sheet away. The sheet state is
 * also handed to the content.
 */
package app.zentalin.common.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp

import app.zentalin.common.ui.theme.Theme

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FullScreenSheet(
    onDismissRequest: () -> Unit = { },
    content: @Composable ColumnScope.(SheetState) -> Unit,
) {
    val lazyListState = rememberLazyListState()
    // Since && binds before ||, any target other than Hidden is always accepted; Hidden needs
    // index 0 and offset 0.
    val state = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        // Hiding is only allowed while the nested list is scrolled to the top.
        confirmValueChange = remember(lazyListState) {
            { sheetValue: SheetValue ->
                lazyListState.firstVisibleItemIndex == 0
                        && lazyListState.firstVisibleItemScrollOffset == 0
                        || sheetValue != SheetValue.Hidden
            }
        },
    )

    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        sheetState = state,
        sheetMaxWidth = Dp.Infinity,
        shape = Theme.shapes.fullScreenSheetShape,
        scrimColor = Theme.colors.scrimBackground,
        dragHandle = null,
        contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
        content = {
            CompositionLocalProvider(LocalNestedLazyListState provides lazyListState) {
                content(state)
            }
        },
    )
}

/**
 * The default instance belongs to no list, so readers outside a sheet see a state resting at the
 * top.
 */
val LocalNestedLazyListState = compositionLocalOf { LazyListState() }
