package app.zentalin.common.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times

import app.zentalin.common.ui.compose.consumeAllTouchEvents
import app.zentalin.common.ui.theme.Theme

/**
 * A composable that provides the user with a limited number
 * of items to select from on a vertically scrolling list.
 *
 * @param list A read only list of objects to display in the picker to select from
 * @param value The currently selected object, displayed in the center
 * @param onValueChanged A callback that fires after an item has been selected
 * @param textColor The color of the text for all the items
 * @param modifier A modifier for this layout
 * @param textPadding Defines padding around the text for each list item
 * @param backgroundColor The color the list fades into at the top and bottom
 * @param itemLabel Defines what should be displayed within the text composable for each list item
 * @param itemHeight Sets the height for each item in the list
 * @param visibleItemsCount The odd number of items from the [list] that are visible at once
 */
@Composable
fun <T> NumberPicker(
    list: List<T>,
    value: T,
    onValueChanged: (T) -> Unit,
    textColor: Color,
    modifier: Modifier = Modifier,
    textPadding: Dp = 3.dp,
    backgroundColor: Color,
    itemLabel: @Composable (T) -> String = { "$it" },
    itemHeight: Dp = 28.dp,
    visibleItemsCount: Int = 7,
) {
    // An even count would leave no single center row.
    require(visibleItemsCount % 2 != 0)

    // Rows of padding above and below the center row, e.g. 7 / 2 = 3.
    val listVisibleItemCount = visibleItemsCount / 2

    val listState = rememberLazyListState(
        remember { list.indexOf(value) },
    )

    val itemHeightPixels = with(LocalDensity.current) { remember(itemHeight) { itemHeight.toPx() } }
    val flingBehavior = rememberSnapFlingBehavior(lazyListState = listState)

    val haptic = LocalHapticFeedback.current
    var hapticsEnabled by remember { mutableStateOf(true) }

    LaunchedEffect(listState, haptic) {
        // Emits each time a new item reaches the center row, which gives one tick per item
        // scrolled past.
        snapshotFlow { listState.firstVisibleItemIndex }
            .collect {
                if (hapticsEnabled) {
                    haptic.performHapticFeedback(HapticFeedbackType.ContextClick)
                }
            }
    }

    LaunchedEffect(listState.isScrollInProgress) {
        if (listState.isScrollInProgress.not()) {
            val index = listState.firstVisibleItemIndex
            val itemOffset = listState.firstVisibleItemScrollOffset
            // Runs when scrolling starts and when it stops, but acts only on the stop. Because of
            // the content padding, the first visible item sits in the center row. An offset past
            // half an item means the next item is the one centered. For example, at 56px per item
            // an offset of 30 selects index + 1.
            val centerIndex =
                if (itemOffset > (itemHeightPixels / 2.0f)) {
                    (index + 1).coerceAtMost(list.size - 1)
                } else {
                    index
                }

            // The list must be non-empty, or this lookup throws.
            val item = list[centerIndex]
            // The callback fires only on a real change. Otherwise the LaunchedEffect keyed on
            // value would scroll again for no reason.
            if (value != item) onValueChanged(item)
        }
    }

    /**
     * Jump to the current value if it changed
     */
    LaunchedEffect(value) {
        // Haptics stay off during this programmatic scroll, so jumping to a new value does not
        // tick for every item passed.
        hapticsEnabled = false
        val index = list.indexOf(value)
        // A value missing from the list gives -1, and the picker stays where it is.
        if (index >= 0) {
            listState.animateScrollToItem(index)
        }
        hapticsEnabled = true
    }

    Box(
        modifier = modifier.height(itemHeight * visibleItemsCount),
        contentAlignment = Alignment.TopStart,
    ) {
        // Declared before the list so the highlight draws beneath the centered item.
        Box(
            modifier = Modifier
                .clip(CircleShape)
                .height(itemHeight)
                .fillMaxWidth()
                .background(Theme.colors.textPrimary.copy(alpha = 0.04f))
                .align(Alignment.Center)
        )

        LazyColumn(
            state = listState,
            flingBehavior = flingBehavior,
            contentPadding = PaddingValues(vertical = listVisibleItemCount * itemHeight),
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier =
                Modifier
                    .consumeAllTouchEvents()
                    .drawWithContent {
                        drawContent()
                        // Drawn over the items so they fade into backgroundColor at both edges and
                        // stay clear in the middle.
                        drawRect(
                            brush =
                                Brush.verticalGradient(
                                    0.00f to backgroundColor,
                                    0.50f to Color.Transparent,
                                    1.00f to backgroundColor,
                                ),
                        )
                    },
        ) {
            items(
                count = list.count(),
                key = { index: Int -> list[index].toString() },
                contentType = { null },
            ) { index: Int ->
                val item = list[index]
                val labelText = itemLabel(item)

                val style =
                    Theme.types.normal.copy(
                        color = textColor,
                        textAlign = TextAlign.Center,
                    )

                val interactionSource = remember { MutableInteractionSource() }
                BasicText(
                    text = labelText,
                    modifier = Modifier
                        .height(itemHeight)
                        .fillMaxWidth()
                        .clickable(
                            indication = null,
                            interactionSource = interactionSource,
                            onClick = { onValueChanged(item) },
                        )
                        .padding(textPadding),
                    style = style,
                    autoSize = TextAutoSize.StepBased(),
                )
            }
        }
    }
}
