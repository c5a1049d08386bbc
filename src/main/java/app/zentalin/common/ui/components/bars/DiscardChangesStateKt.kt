@file:JvmName("DiscardChangesStateKt")

package app.zentalin.common.ui.components.bars

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember

@Composable
fun rememberDiscardChangesState(
    hasChanges: Boolean,
    popover: DiscardPopover = DiscardPopover.Footer,
): DiscardChangesState {
    val discardState = remember { DiscardChangesState() }
    // Copied after each successful composition so code outside composition sees the latest flag.
    SideEffect { discardState.hasChanges = hasChanges }
    // After a confirmed discard, back interception is disabled so the re-dispatched back event
    // passes on to the next handler.
    val backEnabled = hasChanges && !discardState.confirmed
    // With unsaved changes, back opens the prompt instead of leaving. confirm() later completes
    // the navigation.
    BackHandler(backEnabled) { discardState.popover = popover }
    // The dispatcher owner may be absent, so the lookup is nullable.
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    // Keyed on the flag, so the effect restarts on each change and does nothing when it turns
    // false.
    LaunchedEffect(discardState.confirmed) {
        if (discardState.confirmed) {
            backDispatcher?.onBackPressed()
            // Clear *after* dispatching so backEnabled can't flip to true before the event is handled.
            discardState.confirmed = false
        }
    }
    return discardState
}
