/*
 * Composes a view with no size limits just to read its width, then hands that width in Dp to the
 * content, all within one SubcomposeLayout measure pass.
 */
package app.zentalin.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

@Composable
fun MeasureUnconstrainedViewWidth(
    viewToMeasure: @Composable () -> Unit,
    content: @Composable (measuredWidth: Dp) -> Unit,
) {
    SubcomposeLayout { constraints ->
        val measuredWidth = subcompose("viewToMeasure", content = viewToMeasure)[0]
            .measure(Constraints()).width.toDp()

        // Only this content sets the layout size and is placed; the measured view is never placed.
        val contentPlaceable = subcompose("content") {
            content(measuredWidth)
        }[0].measure(constraints)

        layout(contentPlaceable.width, contentPlaceable.height) {
            contentPlaceable.place(0, 0)
        }
    }
}
