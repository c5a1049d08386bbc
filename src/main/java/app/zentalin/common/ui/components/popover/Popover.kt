/*
 * Shows a floating menu in a Popup and a row type for its entries. Popover drives scale, alpha and
 * blur from one MutableTransitionState that follows isExpanded. The Popup stays composed until the
 * closing animation settles, and then the DelayedDismissContext handed to the content is told via
 * wasDismissed. PopoverPositionProvider places the Popup from the alignment, position, offset and
 * density. PopoverItem is a clickable icon-and-text row sized to fill the popover's column.
 */
package app.zentalin.common.ui.components.popover

import androidx.annotation.DrawableRes
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberTransition
import androidx.compose.animation.core.spring
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import app.zentalin.common.ui.compose.dropShadow
import app.zentalin.common.ui.compose.elevatedBorder
import app.zentalin.common.ui.theme.Theme

private val CommonPopoverWidth = 200.dp

/**
 * Read-only accessor, so other code can match the 200.dp width without being able to change it.
 */
val commonPopoverWidth: Dp
    get() = CommonPopoverWidth

/**
 * Opening (true) uses a softer, bouncier spring, which overshoots slightly. Closing uses a
 * stiffer, nearly critically damped spring with a coarser visibility threshold of 0.2, so the exit
 * can settle sooner.
 */
fun getTransitionSpec(targetState: Boolean): SpringSpec<Float> = if (targetState) {
    spring<Float>(dampingRatio = 0.7f, stiffness = 350f, visibilityThreshold = 0.01f)
} else {
    spring<Float>(dampingRatio = 0.9f, stiffness = 500f, visibilityThreshold = 0.2f)
}

@Composable
fun Popover(
    isExpanded: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    transformOrigin: TransformOrigin = TransformOrigin(0.5f, 0.5f),
    offset: DpOffset = DpOffset(0.dp, 0.dp),
    horizontalAlignment: Alignment.Horizontal,
    position: PopoverPosition,
    shape: Shape = Theme.shapes.bigCardShape,
    popoverColor: Color = Theme.colors.backgroundPopover,
    content: @Composable ColumnScope.(DelayedDismissContext) -> Unit
) {

    // Created from the caller's dismiss callback and handed to the content lambda, so entries can
    // take part in dismissal.
    val delayedDismissContext = rememberDelayedDismissContext(onDismissRequest)
    // Starts at false, so a popover first composed with isExpanded true animates in from the
    // hidden values rather than appearing fully shown.
    val transitionState = remember {
        MutableTransitionState(false)
    }
    // Update the target state so the transition will run.
    transitionState.targetState = isExpanded // appear

    // Full transition including properties that are being animated
    val transition = rememberTransition(transitionState)

    // Keyed on currentState, so it reruns each time the transition settles. It reports
    // wasDismissed only when it settles at false, which also happens on the first composition
    // while currentState is still false.
    LaunchedEffect(transitionState.currentState) {
        if (!transitionState.currentState) {
            delayedDismissContext.wasDismissed()
        }
    }

    // Hidden scale is 0.2, so opening grows the surface from one fifth size around
    // transformOrigin.
    val transitionScale by transition.animateFloat(
        transitionSpec = { getTransitionSpec(targetState) }, label = "FloatAnimation"
    ) {
        if (it) 1f else 0.2f
    }
    val transitionAlpha by transition.animateFloat(
        transitionSpec = { getTransitionSpec(targetState) }, label = "FloatAnimation"
    ) {
        if (it) 1f else 0f
    }
    // Blur runs the opposite way: 26 (used as dp below) when hidden and 0 when shown, so the
    // content sharpens as it opens.
    val transitionBlur by transition.animateFloat(
        transitionSpec = { getTransitionSpec(targetState) }, label = "FloatAnimation"
    ) {
        if (it) 0f else 26f
    }

    // Requiring either state to be true keeps the Popup on screen through the closing animation.
    // Once targetState is false and currentState settles at false, the Popup leaves composition.
    if (transitionState.currentState || transitionState.targetState) {
        val density = LocalDensity.current
        // Rebuilt only when one of its inputs changes, so recompositions during the animation
        // reuse the same provider.
        val popidPositionProvider = remember(horizontalAlignment, position, offset, density) { PopoverPositionProvider(horizontalAlignment, position, offset, density) }

        // A back press or an outside click calls onDismissRequest directly. The closing animation
        // starts only when the caller then passes isExpanded as false.
        Popup(
            popupPositionProvider = popidPositionProvider,
            onDismissRequest = onDismissRequest,
            properties = PopupProperties(
                focusable = true,
                dismissOnBackPress = true,
                dismissOnClickOutside = true
            )
        ) {
            // In previews the animated values are ignored, so the surface renders fully scaled and
            // opaque.
            val isInspectionMode = LocalInspectionMode.current
            Surface( // the blurred background
                modifier =
                modifier
                    .graphicsLayer {
                        // scale around the given origin; previews show the fully expanded state
                        this.transformOrigin = transformOrigin
                        scaleX = if (isInspectionMode) 1f else transitionScale
                        scaleY = if (isInspectionMode) 1f else transitionScale
                        alpha = if (isInspectionMode) 1f else transitionAlpha
                        // Turns off clipping for the layer, so the border and drop shadow drawn by
                        // later modifiers are not cut to the shape.
                        clip = false
                    }
                    .elevatedBorder(shape)
                    .dropShadow(
                        shadow = Theme.shadows.default,
                        shape = shape,
                        false
                    )
                    .blur(
                        radius = transitionBlur.dp
                    ),
                shape = shape,
                color = popoverColor
            ) {
                // Min intrinsic width sizes the column from its children. PopoverItem rows then
                // fill that width, so all rows share one width.
                Column(
                    modifier = Modifier
                        .width(IntrinsicSize.Min)
                        .padding(Theme.dimens.smallContentPadding),
                ) {
                    content(delayedDismissContext)
                }
            }
        }
    }
}

@Composable
fun PopoverItem(
    text: String,
    color: Color = Theme.colors.textPrimary,
    maxLines: Int = 1,
    @DrawableRes
    icon: Int? = null,
    iconTint: Color = Theme.colors.textPrimary,
    onClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Clipping to CircleShape before clickable keeps the ripple inside the pill shape. The padding
    // comes after clickable, so the touch area includes it.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(CircleShape)
            .clickable(
                enabled = onClick != null,
                role = Role.DropdownList,
                onClick = { onClick?.invoke() },
            )
            .padding(vertical = Theme.dimens.smallContentPadding)
            .padding(start = Theme.dimens.smallContentPadding, end = 12.dp)
        ,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Theme.dimens.mediumContentPadding)
    ) {
        // The icon is decorative, with a null content description, and the row leaves it out
        // entirely when no resource id is given.
        if (icon != null) {
            Icon(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = iconTint
            )
        }
        // The text is cut with an ellipsis after maxLines, which defaults to a single line.
        Text(
            text = text,
            modifier = Modifier.padding(end = Theme.dimens.tinyContentPadding),
            color = color,
            overflow = TextOverflow.Ellipsis,
            maxLines = maxLines
        )
    }
}
