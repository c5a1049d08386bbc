/*
 * Shows content in a full-screen dialog window over a black scrim, sliding the card up when shown
 * and back down when hidden. Each of the two public composables drives one MutableTransitionState
 * from its visible flag. That state feeds the scrim alpha and the slide, and it decides whether
 * the Dialog is in composition at all, so the window stays after visible turns false until the
 * exit animation has run. A DelayedDismissContext built from onDismiss is passed to the content,
 * and its wasDismissed() is called whenever the transition settles hidden. The two variants differ
 * only in how the card is sized and drawn, and both use the private overshoot easing for entry.
 */
package app.zentalin.common.ui.dialog

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import app.zentalin.R
import app.zentalin.common.ui.components.popover.DelayedDismissContext
import app.zentalin.common.ui.components.popover.rememberDelayedDismissContext
import app.zentalin.common.ui.theme.Theme
import app.zentalin.purchase.paywall.ui.maxCardWidth

/**
 * Wide variant: the card is a Surface that fills the width minus horizontal content padding,
 * passes through maxCardWidth, and has rounded corners and card colours.
 */
@Composable
fun BigDialogBox(
    visible: Boolean,
    onDismiss: () -> Unit,
    content: @Composable (DelayedDismissContext) -> Unit,
) {
    // Remembered so a running animation survives recomposition; starting at false means a first
    // composition with visible = true animates in rather than appearing at once.
    val transitionState = remember { MutableTransitionState(false) }
    // Written on every composition; currentState lags behind this until the transition finishes.
    transitionState.targetState = visible
    val delayedDismissContext = rememberDelayedDismissContext(onDismiss)
    // Keyed on currentState, so this reruns each time the transition settles; it also runs on
    // first composition, while currentState is still false.
    LaunchedEffect(transitionState.currentState) {
        if (!transitionState.currentState) {
            delayedDismissContext.wasDismissed()
        }
    }

    // Keeping the Dialog while either side is true lets the exit run. For example, when visible
    // turns false, the target becomes false but current stays true, so the window remains until
    // the slide and fade settle, then both are false and it leaves composition.
    if (transitionState.currentState || transitionState.targetState) {
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(
                dismissOnBackPress = true,
                usePlatformDefaultWidth = false,
                decorFitsSystemWindows = false
            )
        ) {
            // Drop the window's own animation and dim; the scrim below replaces them
            val window = (LocalView.current.parent as? DialogWindowProvider)?.window
            // Runs after every successful composition and reapplies the settings; the null-safe
            // calls skip this when the parent view is not a DialogWindowProvider.
            SideEffect {
                window?.setWindowAnimations(0)
                window?.setDimAmount(0f)
            }

            val transition = rememberTransition(transitionState, label = "dialogTransition")
            // Goes from 0 to 0.35 black over 250 ms on show and back to 0 on hide, in step with
            // the slide.
            val scrimAlpha by transition.animateFloat(
                transitionSpec = { tween(250) },
                label = "scrimAlpha"
            ) { if (it) 0.35f else 0f }

            // Scrim overlay with dimmed background
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = scrimAlpha))
                    .pointerInput(Unit) { detectTapGestures(onTap = {}) }, // consume touches
                contentAlignment = Alignment.Center
            ) {
                // Driven by the outer transition rather than its own flag, so slide and scrim
                // share one clock. The offset is the measured height of this block's content, here
                // the Surface itself, so the card starts and ends one card height below its
                // centred place.
                transition.AnimatedVisibility(
                    visible = { it },
                    enter = slideInVertically(
                        animationSpec = tween(250, easing = overshootEasing(0.8f)),
                        initialOffsetY = { fullHeight -> fullHeight }
                    ),
                    exit = slideOutVertically(
                        animationSpec = tween(250, easing = FastOutLinearInEasing),
                        targetOffsetY = { fullHeight -> fullHeight }
                    )
                ) {

                    // Centered dialog content wrapper
                    Surface(
                        modifier = Modifier
                            .pointerInput(Unit) { detectTapGestures(onTap = {}) } // block clicks from propagating
                            .padding(horizontal = Theme.dimens.contentPadding)
                            .maxCardWidth()
                            .fillMaxWidth(),
                        shape = RoundedCornerShape(dimensionResource(R.dimen.corner_radius_button)),
                        color = Theme.colors.backgroundCard,
                        contentColor = Theme.colors.textPrimary
                    ) {
                        // Centres content inside the Surface when it is smaller than the card.
                        Box(contentAlignment = Alignment.Center) {
                            content(delayedDismissContext)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Fixed-width variant: the card is a Box of R.dimen.dialog_width, clipped to rounded corners and
 * filled with the card colour; state handling, window setup and scrim match BigDialogBox.
 */
@Composable
fun DialogBox(
    visible: Boolean,
    onDismiss: () -> Unit,
    content: @Composable (DelayedDismissContext) -> Unit,
) {
    val transitionState = remember { MutableTransitionState(false) }
    transitionState.targetState = visible
    val delayedDismissContext = rememberDelayedDismissContext(onDismiss)
    LaunchedEffect(transitionState.currentState) {
        if (!transitionState.currentState) {
            delayedDismissContext.wasDismissed()
        }
    }

    if (transitionState.currentState || transitionState.targetState) {
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(
                dismissOnBackPress = true,
                usePlatformDefaultWidth = false,
                decorFitsSystemWindows = false
            )
        ) {
            // Drop the window's own animation and dim; the scrim below replaces them
            val window = (LocalView.current.parent as? DialogWindowProvider)?.window
            SideEffect {
                window?.setWindowAnimations(0)
                window?.setDimAmount(0f)
            }

            val transition = rememberTransition(transitionState, label = "dialogTransition")
            val scrimAlpha by transition.animateFloat(
                transitionSpec = { tween(250) },
                label = "scrimAlpha"
            ) { if (it) 0.35f else 0f }

            // Scrim overlay with dimmed background
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = scrimAlpha))
                    .pointerInput(Unit) { detectTapGestures(onTap = {}) }, // consume touches
                contentAlignment = Alignment.Center
            ) {
                // Unlike BigDialogBox, the content here is a full-size Box, so fullHeight is the
                // height of the whole scrim area and the card slides in from, and out to, a full
                // screen's height below centre.
                transition.AnimatedVisibility(
                    visible = { it },
                    enter = slideInVertically(
                        animationSpec = tween(250, easing = overshootEasing(0.8f)),
                        initialOffsetY = { fullHeight -> fullHeight }
                    ),
                    exit = slideOutVertically(
                        animationSpec = tween(250, easing = FastOutLinearInEasing),
                        targetOffsetY = { fullHeight -> fullHeight }
                    )
                ) {

                    // Centered dialog content wrapper
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        // Dialog card itself
                        Box(
                            modifier = Modifier
                                .pointerInput(Unit) { detectTapGestures(onTap = {}) } // block clicks from propagating
                                .width(dimensionResource(R.dimen.dialog_width))
                                .clip(RoundedCornerShape(dimensionResource(R.dimen.corner_radius_button)))
                                .background(Theme.colors.backgroundCard),
                            contentAlignment = Alignment.Center
                        ) {
                            // Receives the same context whose wasDismissed() the LaunchedEffect
                            // above calls.
                            content(delayedDismissContext)
                        }
                    }
                }
            }
        }
    }
}

// Easing that overshoots the target before settling; higher tension overshoots more
private fun overshootEasing(tension: Float): Easing = Easing { fraction ->
    val t = fraction - 1f
    // At fraction 0, t = -1 gives 0, and at fraction 1, t = 0 gives 1, so both ends are exact.
    // With tension 0.8, fraction 0.5 gives 0.975 and fraction 0.8 gives about 1.018, so the card
    // passes its resting spot and then eases back.
    t * t * ((tension + 1f) * t + tension) + 1f
}
