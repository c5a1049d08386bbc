/*
 * Three composable confirmation popovers, each wrapping the shared Popover with a single confirm
 * control. Visibility comes from the caller's visible flag, and dismiss requests go to onDismiss.
 * The confirm control never calls onConfirm itself; it passes it to the popover's action context
 * through dismissAndCall. The variants differ only in layout: a pill-shaped button, a titled
 * column with a wide button, and a pill-shaped delete item with an icon.
 */
package app.zentalin.common.ui.components.popover

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.common.ui.components.SmallActionButton
import app.zentalin.common.ui.theme.Theme

/**
 * Pill-shaped variant whose single button shows the caller's text, drawn with the destructive
 * colour on the negative button background. By default it uses the centered position, scales from
 * the centre and has no offset.
 */
@Composable
fun ConfirmationPopover(
    visible: Boolean = false,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    text: String,
    horizontal: Alignment.Horizontal = Alignment.Start,
    position: PopoverPosition = PopoverPosition.Center,
    transformOrigin: TransformOrigin = TransformOrigin.Center,
    offset: DpOffset = DpOffset.Zero,
) {
    Popover(
        isExpanded = visible,
        onDismissRequest = onDismiss,
        modifier = modifier,
        transformOrigin = transformOrigin,
        offset = offset,
        horizontalAlignment = horizontal,
        position = position,
        shape = CircleShape,
    ) { actionContext ->
        SmallActionButton(
            onClick = remember(actionContext, onConfirm) { {
                // remember, keyed on actionContext and onConfirm, keeps one lambda instance across
                // recompositions until either key changes, so SmallActionButton receives a stable
                // onClick.
                actionContext.dismissAndCall(onConfirm)
            } },
            text = text,
            modifier = Modifier
                .width(IntrinsicSize.Max),
            containerColor = Theme.colors.buttonNegative,
            contentColor = Theme.colors.buttonDestructive
        )
    }
}

/**
 * Titled variant: the default origin TransformOrigin(0f, 0f) is the top-left corner, and the
 * default offset is built from theme paddings. Because that default reads Theme.dimens, it is
 * evaluated in composition.
 */
@Composable
fun RichConfirmationPopover(
    visible: Boolean = false,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    title: String,
    confirmText: String,
    modifier: Modifier = Modifier,
    horizontal: Alignment.Horizontal = Alignment.Start,
    position: PopoverPosition = PopoverPosition.Top,
    transformOrigin: TransformOrigin = TransformOrigin(0f, 0f),
    offset: DpOffset = DpOffset(Theme.dimens.smallContentPadding, Theme.dimens.tinyContentPadding)
) {
        Popover(
            isExpanded = visible,
            onDismissRequest = onDismiss,
            modifier = modifier,
            transformOrigin = transformOrigin,
            offset = offset,
            horizontalAlignment = horizontal,
            position = position,
        ) { actionContext ->

            Column(
                modifier = Modifier.width(IntrinsicSize.Min),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The two padding calls stack, so the title gets small horizontal padding, small
                // top padding and medium bottom padding. The vertical = 0.dp in the first call
                // adds nothing.
                Text(
                    text = title,
                    modifier = Modifier
                        .padding(
                            horizontal = Theme.dimens.smallContentPadding,
                            vertical = 0.dp,
                        )
                        .padding(
                            top = Theme.dimens.smallContentPadding,
                            bottom = Theme.dimens.mediumContentPadding
                        ),
                )
                // widthIn gives the button a floor of commonPopoverWidth inside a column that
                // sizes itself with IntrinsicSize.Min.
                SmallActionButton(
                    onClick = remember(actionContext, onConfirm) { {
                        // Keyed the same way as the pill-shaped button's handler, so the lambda is
                        // rebuilt only when the context or callback changes.
                        actionContext.dismissAndCall(onConfirm)
                    } },
                    text = confirmText,
                    modifier = Modifier
                        .widthIn(min = commonPopoverWidth),
                    containerColor = Theme.colors.buttonDestructive
                )
            }
        }
}

@Composable
fun SmallConfirmDeletePopover(
    visible: Boolean = false,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    horizontal: Alignment.Horizontal = Alignment.Start,
    position: PopoverPosition = PopoverPosition.Center,
) {
    // No transformOrigin is passed, so Popover's own default applies. Unlike the other two
    // variants, the onClick lambda below is not remembered, so a new instance is created on each
    // recomposition.
    Popover(
        isExpanded = visible,
        onDismissRequest = onDismiss,
        modifier = modifier,
        offset = DpOffset(Theme.dimens.smallContentPadding, 0.dp),
        horizontalAlignment = horizontal,
        position = position,
        shape = CircleShape,
    ) { context ->
        PopoverItem(
            text = stringResource(R.string.Delete),
            color = Theme.colors.buttonDestructive,
            icon = R.drawable.garbage,
            iconTint = Theme.colors.buttonDestructive,
            onClick = {
                context.dismissAndCall(onConfirm)
            }
        )
    }
}
