/*
 * Draws the top bar of a screen. It has a start navigation button, a centred content column and
 * optional trailing actions, all placed inside HeaderContainer. The text overload builds a title
 * and subtitle column and hands it to the slot overload, which does the layout and back handling.
 * When a DiscardChangesState with changes is supplied, a back or close tap first opens a
 * confirmation popover beside the button instead of navigating. Confirming or dismissing that
 * popover goes back to the state object.
 */
package app.zentalin.common.ui.components.bars

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.common.ui.components.NavBackButton
import app.zentalin.common.ui.components.NavCloseButton
import app.zentalin.common.ui.components.popover.PopoverPosition
import app.zentalin.common.ui.components.popover.RichConfirmationPopover
import app.zentalin.common.ui.theme.Theme

/**
 * The title is kept to one line and shrinks step by step from the headline size when it does not
 * fit. The subtitle row exists only while subtitle is neither null nor empty.
 */
@Composable
fun NavigationHeader(
    title: String = "",
    subtitle: String? = null,
    backgroundColor: Color = Theme.colors.backgroundHeaderFooter,
    showNavButton: Boolean = true,
    discardChangesState: DiscardChangesState? = null,
    actions: @Composable (() -> Unit)? = null,
) {
    Box {
        NavigationHeader(
            content = {
                // Title
                val textColor = Theme.colors.textPrimary
                BasicText(
                    text = title,
                    style = Theme.types.headline.copy(
                        textAlign = TextAlign.Center
                    ),
                    color = { textColor },
                    maxLines = 1,
                    autoSize = TextAutoSize.StepBased(
                        maxFontSize = Theme.types.headline.fontSize
                    ),
                )

                // Optional Subtitle
                if (!subtitle.isNullOrEmpty()) {
                    // The animation is keyed on the subtitle string, so changing its text
                    // crossfades old and new. Going to null or empty removes the block with no
                    // fade, because the if check sits outside the animation.
                    AnimatedContent(
                        targetState = subtitle,
                        transitionSpec = { fadeIn() togetherWith fadeOut() },
                    ) { subtitle ->
                        val subtitleColor = Theme.colors.textSecondary
                        // The lambda parameter shadows the outer subtitle, so each fading child
                        // draws its own target text rather than the latest value.
                        BasicText(
                            text = subtitle,
                            style = Theme.types.smallDetail.copy(
                                textAlign = TextAlign.Center
                            ),
                            color = { subtitleColor },
                            maxLines = 1,
                            autoSize = TextAutoSize.StepBased(
                                maxFontSize = Theme.types.smallDetail.fontSize
                            ),
                        )
                    }
                }
            },
            backgroundColor = backgroundColor,
            showNavButton = showNavButton,
            discardChangesState = discardChangesState,
            actions = actions
        )
    }
}

@Composable
fun NavigationHeader(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
    backgroundColor: Color = Theme.colors.backgroundHeaderFooter,
    showNavButton: Boolean = true,
    discardChangesState: DiscardChangesState? = null,
    actions: @Composable (() -> Unit)? = null,
) {
    // With no dispatcher owner this is null. A tap without unsaved changes then only hides the
    // keyboard and does not navigate.
    val onBackPressedDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    val keyboard = LocalSoftwareKeyboardController.current

    // The keyboard is hidden first whatever happens next. Unsaved changes take priority over
    // navigation: when hasChanges is true, only the popover flag changes, and the screen stays
    // until the user confirms.
    val onBackClick: () -> Unit = {
        keyboard?.hide()
        when {
            // User attempted to navigate back, but has unsaved changes
            // Show the popover allowing the user to confirm or cancel
            discardChangesState != null && discardChangesState.hasChanges -> {
                // The popover below is visible only while this value equals Header, so this
                // assignment is what opens it.
                discardChangesState.popover = DiscardPopover.Header
            }
            // No unsaved changes, proceed with navigation back
            onBackPressedDispatcher != null -> {
                onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    HeaderContainer(modifier, backgroundColor) {
        Box(
            modifier = Modifier
                .height(dimensionResource(R.dimen.header_view_height))
                .fillMaxWidth()
                .padding(horizontal = Theme.dimens.smallContentPadding),
        ) {
            // Nav Button (Start)
            Box(
                modifier = Modifier.align(Alignment.CenterStart)
            ) {
                if (showNavButton) {
                    // Push and Sheet get different icons but share onBackClick, so the
                    // unsaved-changes check covers closing a sheet as well as going back.
                    when (navigationContext()) {
                        NavigationContext.Push -> NavBackButton(onClick = onBackClick)
                        NavigationContext.Sheet -> NavCloseButton(onClick = onBackClick)
                    }
                }

                // Unsaved changes popover
                if (discardChangesState != null) {
                    // The popover sits inside the start Box with Start alignment, Inline position
                    // and a transform origin near the top-left, so it grows from beside the nav
                    // button. Dismissing resets the flag to None, and confirming calls confirm().
                    RichConfirmationPopover(
                        visible = discardChangesState.popover == DiscardPopover.Header,
                        onDismiss = { discardChangesState.popover = DiscardPopover.None },
                        onConfirm = { discardChangesState.confirm() },
                        title = stringResource(R.string.discard_changes_dialog_text),
                        confirmText = stringResource(R.string.discard_changes),
                        horizontal = Alignment.Start,
                        position = PopoverPosition.Inline,
                        transformOrigin = TransformOrigin(0.1f, 0.1f),
                    )
                }
            }

            // Main content (Center)
            Column(
                modifier = Modifier
                    .padding(horizontal = 10.dp)
                    .padding(horizontal = Theme.dimens.navButtonSize)
                    .align(Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The column is inset on each side by navButtonSize plus 10dp. If navButtonSize
                // were 44dp, that is 54dp per side, which keeps centred text clear of the start
                // button.
                content()
            }

            // Actions (End)
            Row(modifier = Modifier.align(Alignment.CenterEnd)) {
                // When actions is null the Row stays empty and the title stays centred.
                actions?.invoke()
            }
        }
    }
}
