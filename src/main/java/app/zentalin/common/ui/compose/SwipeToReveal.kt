package app.zentalin.common.ui.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.zentalin.common.ui.theme.Theme
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * A Composable that acts like a LazyItem (which is meant to be used in a LazyColumn) which
 * can be swiped to reveal a set of options. When swiped past a certain threshold, the last option
 * is executed automatically.
 *
 * The height of the Lazy Item needs to be specified explicitly ([height]), so that proper calculations
 * can be done to determine how much the lazy item shall be swiped and also to display the options
 * properly. This composable will not compile if no height is supplied.
 *
 * @param options The Composable will display and interpret these options
 * @param modifier Modifier applied to the container
 * @param style TextStyle applied to the menu options and its labels
 * @param height Height of the item this Composable represents.
 * @param enabled If false, this Composable will not allow to be swiped and it will not reveal any
 * options.
 * @param itemKey Key for this item
 * @param revealedItemKey Key of the item that is currently revealed.
 * @param setCurrentRevealedItem Function that is called to update the currently revealed item.
 * @param content The content that shall be displayed, e.g. the entry in a lazy list.
 */
@Composable
fun SwipeToReveal(
    options: List<SwipeOption>,
    modifier: Modifier = Modifier,
    style: TextStyle = Theme.types.smallDetail,
    height: Dp,
    enabled: Boolean = true,
    itemKey: String,
    revealedItemKey: String?,
    setCurrentRevealedItem: (String?) -> Unit,
    content: @Composable () -> Unit,
) {
    val hasOptions = enabled && !options.isEmpty()
    val haptic = LocalHapticFeedback.current
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    val windowInfo = LocalWindowInfo.current
    val measurer = rememberTextMeasurer()
    val minW = with(density) { 32.dp.toPx() }
    val maxW = with(density) { 72.dp.toPx() }
    // Each option is as wide as its measured label plus 32dp of padding, but never narrower than
    // 72dp. At density 2, a 50px label gives 50 + 64 = 114px, raised to 144px.
    val widths = remember(options, density, style) {
        options.map { opt ->
            val intrinsic = measurer.measure(opt.text, style = style).size.width + minW
            max(intrinsic, maxW)
        }
    }
    // This total is also how far the menu can be swiped open (maxMenuSwipePx). Every entry is at
    // least 72dp, so it is zero only when options is empty.
    val sumOfWidths = widths.sum()
    // The gesture block below outlives recompositions, so it reads these sizes, the options, the
    // key and the handler through updated states and always sees the latest ones.
    val containerWidthPx by rememberUpdatedState(windowInfo.containerSize.width.toFloat())
    // Offset (negative) beyond which releasing the drag executes the last option.
    val overSwipeThresholdPx by rememberUpdatedState(max(-(1.5f * sumOfWidths), -(0.7f * containerWidthPx)))
    val maxMenuSwipePx by rememberUpdatedState(sumOfWidths)
    val currentOptions by rememberUpdatedState(options)
    val currentItemKey by rememberUpdatedState(itemKey)
    val currentSetCurrentRevealedItem by rememberUpdatedState(setCurrentRevealedItem)
    val offsetX = remember { Animatable(0f) }

    // Keyed on revealedItemKey, so this reruns on every item whenever any item starts a drag. That
    // lets an open item close itself once another takes over.
    LaunchedEffect(revealedItemKey, hasOptions) {
        if (!hasOptions) {
            // If menu is disabled, make sure it is hidden, regardless of the revealed item.
            offsetX.animateTo(0f)
        } else if (revealedItemKey != itemKey && offsetX.value < 0) {
            // If another item is revealed/swiped to, then swipe this one back as well.
            offsetX.animateTo(0f)
        }
    }

    // Container
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .clipToBounds(),
    ) {
        // Menu Row - positioned underneath the content
        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The offset is clamped to at most 0 while dragging, so this is zero or positive.
            val revealedWidth = -offsetX.value // current open amount in px
            options.forEachIndexed { index, option ->
                val intrinsicWidth = widths[index]
                // dynamic width: if partially revealed, apply proportional scaling
                val dynamicWidth = if (sumOfWidths > 0f) {
                    // Reveal fraction (from 0f to 1f)
                    val revealFraction = (revealedWidth / sumOfWidths).coerceIn(0f, 1f)
                    // With a 288px total and 350px revealed, the last option gets its full width
                    // plus 62px. The others keep their full widths, so the overshoot is filled by
                    // the last option alone.
                    if (revealedWidth > sumOfWidths) {
                        // Swiping further than the possible width.
                        if (index == options.lastIndex) {
                            // For the last item, extend the width beyond what is allowed (but in a reduced manner).
                            intrinsicWidth + (revealedWidth - sumOfWidths)
                        } else {
                            // For all other items, set them to the maximum width (= intrinsic width)
                            intrinsicWidth
                        }
                    } else {
                        // Swiping within allowed range. Scale down the option to fit within the width.
                        intrinsicWidth * revealFraction
                    }
                } else {
                    0f
                }
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(with(density) { dynamicWidth.toDp() })
                        .background(option.backgroundColor)
                        .clipToBounds()
                        .clickable { option.onClick() },
                    contentAlignment = Alignment.Center,
                ) {
                    // Unbounded width keeps the label at its natural size while its box narrows
                    // during a partial reveal. The box's clipToBounds cuts it off rather than
                    // letting it wrap or squeeze.
                    Text(
                        modifier = Modifier
                            .wrapContentWidth(unbounded = true),
                        text = option.text,
                        color = Color.White,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        style = style,
                    )
                }
            }
        }

        // Content layer
        Box(
            modifier = Modifier
                .fillMaxSize()
                .offset { IntOffset(offsetX.value.roundToInt(), 0) }
                .pointerInput(hasOptions) {
                    // pointerInput is keyed on hasOptions, so this block restarts when it changes.
                    // Returning here installs no gesture detector, leaving the content
                    // unswipeable.
                    if (!hasOptions) return@pointerInput
                    // onDragStart marks this item as revealed, which makes every other item close
                    // through its LaunchedEffect.
                    detectHorizontalDragGestures(
                        onDragStart = {
                            currentSetCurrentRevealedItem(currentItemKey)
                        },
                        onDragEnd = {
                            scope.launch {
                                // The content slides fully off screen before the last option runs.
                                // It then snaps back to 0 without animation, so the item shows
                                // closed if it stays in the list.
                                if (offsetX.value < overSwipeThresholdPx) {
                                    // Swiped item beyond the over-swipe threshold.
                                    // This means we just want to execute the last menu option.
                                    offsetX.animateTo(-containerWidthPx)
                                    // Execute the last Swipe option
                                    currentOptions.lastOrNull()?.onClick?.invoke()
                                    // Snap back to old position afterwards.
                                    offsetX.snapTo(0f)
                                    // Clearing the key means no item counts as revealed after the
                                    // action.
                                    currentSetCurrentRevealedItem(null)
                                } else if (offsetX.value < -maxMenuSwipePx / 2) {
                                    // Swiped item open
                                    // This means we want to show the revealed menu and let the user
                                    // choose an option.
                                    offsetX.animateTo(-maxMenuSwipePx)
                                } else {
                                    // Swiped item close
                                    offsetX.animateTo(0f)
                                    // Releasing with less than half the menu open closes it. With
                                    // a 288px menu, a release past -144px opens fully to -288px;
                                    // anything else returns to 0.
                                    currentSetCurrentRevealedItem(null)
                                }
                            }
                        },
                        onHorizontalDrag = { change, dragAmount ->
                            change.consume()
                            scope.launch {
                                // Calculate the new offset.. Note that dragAmount can be positive or negative.
                                // Also, we can only move within negative space, so the new offset value is at most 0.
                                val newOffset = min(offsetX.value + dragAmount, 0f)
                                // Comparing the old and new offsets fires the haptic once per
                                // crossing, in either direction, rather than on every drag event
                                // beyond the threshold.
                                if (offsetX.value < overSwipeThresholdPx && newOffset > overSwipeThresholdPx) {
                                    // Left the over-swipe threshold
                                    haptic.performHapticFeedback(HapticFeedbackType.Confirm)
                                } else if (offsetX.value > overSwipeThresholdPx && newOffset < overSwipeThresholdPx) {
                                    // Crossed the over-swipe threshold
                                    haptic.performHapticFeedback(HapticFeedbackType.Confirm)
                                }
                                offsetX.snapTo(newOffset)
                            }
                        },
                    )
                },
            contentAlignment = Alignment.TopStart,
        ) {
            content()
        }
    }
}
