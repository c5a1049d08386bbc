/*
 * Wraps ModalBottomSheet so its content can ask for an animated close. close hides the sheet in a
 * coroutine and calls onDismiss only after the hide has finished with the sheet gone. Swipe and
 * scrim dismissals skip close and call onDismiss at once. The content gets its own ViewModelStore,
 * which is cleared when the sheet content leaves composition.
 */
package app.zentalin.common.ui.components.sheets

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import app.zentalin.common.ui.components.bars.LocalNavigationContextSource
import app.zentalin.common.ui.components.bars.SheetNavigationContext
import kotlinx.coroutines.launch

/**
 * Material modal bottom sheet with the app's drag handle. The content can close the sheet through
 * [LocalCloseBottomSheet]: the sheet animates out first, then the dismiss callback runs (callers
 * name it onDismissRequest or onDismiss). View models got inside the content live as long as the sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SuperModalBottomSheet(
    onDismissRequest: () -> Unit = {},
    modifier: Modifier = Modifier,
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    containerColor: Color = BottomSheetDefaults.ContainerColor,
    dragHandle: @Composable (() -> Unit)? = superModalBottomSheetDragHandle,
    onDismiss: () -> Unit = onDismissRequest,
    content: @Composable ColumnScope.() -> Unit,
) {
    val scope = rememberCoroutineScope()
    val close: () -> Unit = {
        scope.launch { sheetState.hide() }.invokeOnCompletion {
            // If the hide is cancelled, the sheet can still be visible, and then onDismiss is not
            // called.
            if (!sheetState.isVisible) onDismiss()
        }
    }
    // onDismiss, which defaults to onDismissRequest, goes to the library directly, so a swipe-away
    // or an outside tap does not run close.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = sheetState,
        containerColor = containerColor,
        dragHandle = dragHandle,
    ) {
        // Remembered within the sheet content, so view models requested inside are scoped to this
        // sheet and not to the activity or the navigation entry.
        val viewModels = remember { object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() } }
        // Clearing the store calls onCleared on every view model it holds.
        DisposableEffect(viewModels) { onDispose { viewModels.viewModelStore.clear() } }
        CompositionLocalProvider(
            LocalViewModelStoreOwner provides viewModels,
            LocalCloseBottomSheet provides close,
            LocalIsInBottomSheet provides true,
            LocalNavigationContextSource provides SheetNavigationContext,
        ) {
            content()
        }
    }
}
