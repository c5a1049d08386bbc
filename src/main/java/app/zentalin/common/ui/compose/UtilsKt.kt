/*
 * Small Compose helpers for layout and environment checks. The measuring helper composes one slot
 * just to learn its natural width and hands that width to a second slot. The other helpers read
 * orientation, a tablet flag from resources, optional slots, and a view-model store owner that
 * lives as long as its caller.
 */
package app.zentalin.common.ui.compose

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.ViewModelStoreOwner
import app.zentalin.R

@Composable
fun MeasureUnconstrainedViewWidth(
    viewToMeasure: @Composable () -> Unit,
    content: @Composable (Dp) -> Unit,
) {
    SubcomposeLayout { constraints ->
        val measuredWidth = subcompose("viewToMeasure", viewToMeasure)[0]
            .measure(Constraints())
            .width.toDp()
        val contentPlaceable = subcompose("content") {
            content(measuredWidth)
        }[0].measure(constraints)

        // Size comes from the content alone, and the measured view is never placed.
        layout(contentPlaceable.width, contentPlaceable.height) {
            // Place the content
            contentPlaceable.place(0, 0)
        }
    }
}

/**
 * Returning null lets this fill optional composable slot parameters.
 */
fun composeIf(condition: Boolean, content: @Composable () -> Unit): (@Composable () -> Unit)? {
    return if (condition) content else null
}

@Composable
fun isPortrait(modifier: Modifier = Modifier): Boolean {
    val configuration = LocalConfiguration.current
    // Keyed on the configuration, so the result is recomputed whenever a new configuration object
    // arrives.
    val isPortrait = remember(configuration) {
        configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }
    return isPortrait
}

@Composable
fun isTablet(modifier: Modifier = Modifier): Boolean {
    return booleanResource(R.bool.isTablet)
}

@Composable
fun rememberViewModelStoreOwner(): ViewModelStoreOwner {
    // With no key, the same owner is kept for as long as this call stays in the composition.
    return remember { SimpleViewModelStoreOwner() }
}
