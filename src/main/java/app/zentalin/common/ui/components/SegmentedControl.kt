/*
 * Draws a pill-shaped segmented control whose sliding indicator follows the selected item with a
 * spring animation and can also be dragged sideways. One Animatable holds the indicator position
 * in segment units, so 1.0 means the second segment. The graphics-layer offset, the clip path and
 * the drag handling all read that single value. The labels are drawn twice: a plain row
 * underneath, and a top row that is clipped to the indicator shape, handles clicks and drags, and
 * reports the selection through onItemSelected.
 */
package app.zentalin.common.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.zentalin.common.ui.compose.elevatedDecoration
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.ui.theme.DarkColorScheme
import app.zentalin.common.ui.theme.LightColorScheme
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A segmented control (a horizontal control made from a list of items) with an animated indicator. The indicator
 * animates between the selected item when changing the selection with a spring animation.
 *
 * The indicator can also be dragged around with a gesture, selecting the item closest to where the user lifts
 * their pointer.
 *
 * @param items A list of items that can be selected
 * @param selectedItem The item that is currently selected
 * @param onItemSelected Gets called with the selected item from the given items when an item is clicked or a drag
 *  of the indicator ends.
 * @param itemLabel A composable function/ lambda that gets called to convert the item to its label text. Defaults to
 *  calling [toString] on the item.
 * @param backgroundColor The color of the overall control
 */
@Composable
fun SegmentedControl(
  items: List<Any>,
  selectedItem: Any,
  onItemSelected: (selectedItem: Any) -> Unit,
  modifier: Modifier = Modifier,
  itemLabel: @Composable (Any) -> String = { it.toString() },
  backgroundColor: Color = Theme.colors.backgroundCard
) {

  // The spec to use for animating the indicator
  val indicatorSpringSpec = remember { spring<Float>(dampingRatio = 0.75f, stiffness = 800f) }

  // animated position of the indicator, measured in segments
  val indicatorPos = remember { Animatable(items.indexOf(selectedItem).coerceAtLeast(0).toFloat()) }

  // For running animations as part of gestures
  val scope = rememberCoroutineScope()

  // start new animation to animate to the right segment
  LaunchedEffect(selectedItem) {
    val newPos = items.indexOf(selectedItem).toFloat()
    // The 0.01 threshold skips the animation when the indicator already sits on the target. On
    // first composition the initial value already equals the index, so nothing runs. After a drag,
    // the drag-end launch and this effect both target the same index, and a new animateTo on an
    // Animatable cancels the one already running.
    if (abs(indicatorPos.value - newPos) > 0.01f) indicatorPos.animateTo(newPos, indicatorSpringSpec)
  }

  // The padding is applied before the content, so maxWidth below excludes the 3dp inset on each
  // side.
  BoxWithConstraints(
    modifier = modifier
      .fillMaxWidth()
      .height(42.dp)
      .elevatedDecoration(CircleShape)
      .background(backgroundColor, CircleShape)
      .padding(3.dp)
  ) {

    // Each item gets an equal share of the width. For example, 300dp of content with three items
    // gives 100dp per segment.
    val segmentWidth = this.maxWidth / items.size
    // The width is converted to pixels because graphicsLayer translation and pointer offsets are
    // in pixels. With 100px segments, an indicatorPos of 1.5 translates 150px, halfway between the
    // second and third segments.
    val segmentWidthPx = with(LocalDensity.current) { segmentWidth.toPx() }

    // path used for clipping the texts to the indicator
    val clipPath = remember { Path() }

    // color used for the text on the indicator, taken from the opposite color scheme
    val textColorOnIndicator =
        if (isSystemInDarkTheme()) LightColorScheme.textPrimary else DarkColorScheme.textPrimary

    // slider indicator background, moved across the different segments of the control
    Box(
      modifier = Modifier
        .graphicsLayer { this.translationX = segmentWidthPx * indicatorPos.value }
        .width(segmentWidth)
        .fillMaxHeight()
        .shadow(1.dp, CircleShape, ambientColor = Theme.colors.shadowLine, spotColor = Theme.colors.shadowLine)
        .background(Theme.colors.textPrimary, CircleShape)
    )

    // labels in the regular text color
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top
    ) {
      // Both label rows use weight(1f) per item, so each label lines up with its segment and with
      // the indicator offsets.
      items.forEach {
        Box(
          modifier = Modifier
            .weight(1f)
            .fillMaxHeight(),
          contentAlignment = Alignment.Center
        ) {
          val textPrimary = Theme.colors.textPrimary
          // Remembering the producer keyed on the color keeps the same lambda instance across
          // recompositions until the theme color changes.
          val colorProducer = remember(textPrimary) { ColorProducer { textPrimary } }

          // The step-based auto size shrinks the font from the normal size down to the small size
          // before the ellipsis is used.
          BasicText(
            text = itemLabel(it), modifier = Modifier.padding(horizontal = Theme.dimens.smallContentPadding),
            style = Theme.types.normal,
            overflow = TextOverflow.Ellipsis, maxLines = 1, minLines = 1,
            color = colorProducer,
            autoSize = TextAutoSize.StepBased(
              minFontSize = Theme.types.small.fontSize, maxFontSize = Theme.types.normal.fontSize
            )
          )
        }
      }
    }

    // labels that handle clicks and the drag gestures moving the indicator. They are drawn in the indicator text color
    // and clipped to the indicator shape, so only the parts overlapping the indicator are visible.
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .drawWithContent {
          // clip the content to the rounded shape of the indicator
          val centerX = segmentWidthPx * indicatorPos.value
          // The clip rectangle spans exactly one segment starting at the indicator offset,
          // matching the translated indicator Box above.
          val left = centerX
          val right = centerX + segmentWidthPx
          // Half the height gives fully rounded ends, the same outline as the CircleShape used for
          // the indicator.
          val cornerRadius = this.size.height / 2f

          // The path is remembered and reused on every draw, so it has to be cleared first.
          // Otherwise each frame's rectangle would pile up and widen the visible area.
          clipPath.reset()
          clipPath.addRoundRect(RoundRect(left, 0f, right, this.size.height, CornerRadius(cornerRadius)))

          // Only the parts of these labels over the indicator are drawn. Everywhere else, the
          // regular-color row underneath shows through.
          this.clipPath(clipPath) {
            this@drawWithContent.drawContent()
          }
        }
        .pointerInput(items, segmentWidthPx) {
          // tracks whether the current drag started on the indicator
          var isDragging = false

          // When the user lifts their pointer, animate the indicator to the nearest segment and select its item
          val onDragEnd = {
            if (isDragging) {
              // Rounding picks the nearest segment, so a drag released at 1.6 selects index 2. The
              // result is clamped into the list bounds.
              val newIndex = indicatorPos.value.roundToInt().coerceIn(0, items.lastIndex)
              val selectedItem = items[newIndex]
              // The item is reported before the settle animation starts. The caller is expected to
              // pass it back as selectedItem.
              onItemSelected(selectedItem)
              scope.launch { indicatorPos.animateTo(newIndex.toFloat(), indicatorSpringSpec) }
            }

            isDragging = false
          }

          // The pointerInput keys on items and segmentWidthPx, so this block restarts with fresh
          // values whenever they change. Drags that start outside the indicator leave isDragging
          // false and are ignored until the next drag start.
          detectHorizontalDragGestures(
            onHorizontalDrag = { change, amount ->
              if (isDragging) {
                // Consuming the change marks the movement as handled, so other pointer handlers
                // further along the chain see it as taken.
                change.consume()

                // move the indicator with the drag, clamped to the range [0, items.size - 1]. Snap instead of
                // animating so the indicator follows the pointer directly
                val newPosition = (indicatorPos.value + amount / segmentWidthPx).coerceIn(0f, items.lastIndex.toFloat())
                // The pixel delta divided by segmentWidthPx becomes segment units: a 50px drag
                // with 100px segments moves the indicator 0.5. snapTo is a suspend call, so it
                // runs in the remembered scope.
                scope.launch { indicatorPos.snapTo(newPosition) }
              }
            },
            onDragStart = { offset ->
              // accept the drag only if it starts on the indicator
              val centerX = segmentWidthPx * indicatorPos.value
              isDragging = (centerX <= offset.x && offset.x <= centerX + segmentWidthPx)
            },
            onDragEnd = onDragEnd,
            onDragCancel = onDragEnd
          )
        },
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top
    ) {
      // This row is composed last, so it lies on top and receives the clicks for each segment.
      items.forEach { item ->
        val interactionSource = remember { MutableInteractionSource() }
        // The indication is null, so a click shows no ripple. The sliding indicator is the only
        // visual feedback.
        Box(
          modifier = Modifier
            .weight(1f)
            .fillMaxHeight()
            .clickable(interactionSource, indication = null, onClick = { onItemSelected(item) }),
          contentAlignment = Alignment.Center
        ) {
          val colorProducer = remember(textColorOnIndicator) { ColorProducer { textColorOnIndicator } }
          // The semi-bold weight distinguishes the labels shown on the indicator from the
          // regular-weight labels underneath.
          val textStyle = Theme.types.normal.copy(fontWeight = FontWeight.SemiBold)

          BasicText(
            text = itemLabel(item), modifier = Modifier.padding(horizontal = Theme.dimens.smallContentPadding),
            style = textStyle, overflow = TextOverflow.Ellipsis, maxLines = 1, minLines = 1,
            color = colorProducer,
            autoSize = TextAutoSize.StepBased(
              minFontSize = Theme.types.small.fontSize, maxFontSize = Theme.types.normal.fontSize
            )
          )
        }
      }
    }
  }
}
