/*
 * Provides the bottom bars placed inside FooterContainer: a full-width action button, a back-only
 * footer, and an edit footer whose Done button animates in and out. Back presses go through the
 * activity's OnBackPressedDispatcher taken from composition. When no owner is provided the
 * dispatcher is null and back clicks do nothing. EditFooter shares a DiscardChangesState with its
 * caller: setting its popover to Footer shows the discard confirmation, dismissing sets it back to
 * None, and confirming calls state.confirm().
 */
package app.zentalin.common.ui.components.bars

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.components.SmallActionButton
import app.zentalin.common.ui.components.popover.PopoverPosition
import app.zentalin.common.ui.components.popover.RichConfirmationPopover
import app.zentalin.common.ui.compose.elevatedDecoration
import app.zentalin.common.ui.theme.Theme

/**
 * Passes the caller's onClick straight to an ActionButton that fills the footer width.
 */
@Composable
fun ActionButtonFooter(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    FooterContainer(
        modifier = modifier
    ) {
        ActionButton(
            text = text,
            onClick = onClick,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Composable
fun BackFooter(
    modifier: Modifier = Modifier
) {
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher

    FooterContainer(
        modifier = modifier
    ) {
        // This local shadows the function's modifier parameter, which has already gone to
        // FooterContainer; only the button height is set here.
        val modifier = Modifier.height(dimensionResource(R.dimen.small_button_height))

        SmallBackFooterButton(modifier = modifier, onClick = {
            dispatcher?.onBackPressed()
        })
    }
}

@Composable
fun EditFooter(
    modifier: Modifier = Modifier,
    showDone: Boolean = false,
    doneLoading: Boolean = false,
    doneEnabled: Boolean = true,
    state: DiscardChangesState,
    onClick: () -> Unit,
    elevated: Boolean = true
) {
    // Looked up once per composition; the back click below calls onBackPressed through it only
    // when there are no unsaved changes.
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    // The keyboard is hidden before the back check so it is already down when the popover opens or
    // the screen leaves.
    val keyboard = LocalSoftwareKeyboardController.current

    FooterContainer(
        modifier = modifier,
    ) {
        // Runs from 0 to 1 over 200 ms whenever showDone flips, and drives the Done button's
        // horizontal scale.
        val scaleProgress by animateFloatAsState(
            targetValue = if (showDone) 1f else 0f,
            animationSpec = tween(durationMillis = 200),
        )

        val weightProgress by animateFloatAsState(
            targetValue = if (showDone) 1f else 0f,
            animationSpec = tween(durationMillis = 200),
        )

        // Row spacing moves from 0 to 20 dp, so when Done is hidden no gap is left after the back
        // button.
        val arrangeProgress by animateFloatAsState(
            targetValue = if (showDone) 20f else 0f,
            animationSpec = tween(durationMillis = 200),
        )

        Box(
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(arrangeProgress.dp),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
            ) {
                // The back button keeps weight 1 while Done's weight grows to 1. At full size they
                // split the row equally; halfway, with weight 0.5, the back button takes two
                // thirds.
                SmallBackFooterButton(modifier = Modifier.weight(1f), onClick = {
                    keyboard?.hide()
                    if(state.hasChanges) {
                        // Ask before leaving with unsaved changes
                        state.popover = DiscardPopover.Footer
                    } else {
                        dispatcher?.onBackPressed()
                    }
                })

                // Done leaves the composition only once the hide animation reaches 0, so it stays
                // visible while shrinking away.
                if (weightProgress > 0f) {
                    SmallActionButton(
                        text = stringResource(R.string.Done),
                        isLoading = doneLoading,
                        enabled = doneEnabled,
                        modifier = Modifier
                            .weight(weightProgress)
                            .graphicsLayer {
                                // Scale and weight share the same 0 to 1 timing, so the button
                                // narrows as its width shrinks.
                                scaleX = scaleProgress
                                // Pivot at the right edge and vertical middle, so the button grows
                                // out from the right side of the row.
                                transformOrigin = TransformOrigin(1f, 0.5f)
                            },
                        onClick = onClick
                    )
                }
            }


            // Shown only while the state's popover is Footer. It sits above the footer, offset 2
            // dp and aligned to the start, and grows from its bottom-left corner so it opens from
            // above the back button.
            RichConfirmationPopover(
                title = stringResource(R.string.discard_changes_dialog_text),
                confirmText = stringResource(R.string.discard_changes),
                onDismiss = { state.popover = DiscardPopover.None },
                onConfirm = { state.confirm() },
                visible = state.popover == DiscardPopover.Footer,
                position = PopoverPosition.Top,
                offset = DpOffset(0.dp, 2.dp),
                horizontal = Alignment.Start,
                transformOrigin = TransformOrigin(0f, 1f)
            )
        }

    }
}

@Composable
fun SmallBackFooterButton(
    modifier: Modifier = Modifier,
    onClick:  () -> Unit
) {
    // The same corner radius is given to the elevation decoration and to the button shape so that
    // the shadow follows the outline. Disabled, the container keeps its color at half alpha.
    Button(
        modifier = modifier
            .elevatedDecoration(shape = RoundedCornerShape(dimensionResource(R.dimen.corner_radius_button)))
            .height(dimensionResource(R.dimen.small_button_height)),
        shape = RoundedCornerShape(dimensionResource(R.dimen.corner_radius_button)),
        contentPadding = PaddingValues(start = 13.dp, end = 13.dp, top = 0.dp, bottom = 0.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Theme.colors.buttonNegative,
            contentColor = Theme.colors.textPrimary,
            disabledContentColor = Theme.colors.textPrimary,
            disabledContainerColor = Theme.colors.buttonNegative.copy(alpha = 0.5f),
        ),
        onClick = onClick,
        content = ComposableSingletonsFootersKt.smallBackFooterButtonContent,
    )
}
