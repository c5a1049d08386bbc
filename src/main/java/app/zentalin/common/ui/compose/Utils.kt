/*
 * Small Compose helpers: a subcompose layout that measures one view without limits and passes its
 * width to other content, tablet and orientation checks, an optional content slot, and a view
 * model store owner scoped to a composable.
 */
package app.zentalin.common.ui.compose

import androidx.lifecycle.ViewModelStore
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.ViewModelStoreOwner
import app.zentalin.R

// Measures viewToMeasure without constraints and passes its width to content
@Composable
fun MeasureUnconstrainedViewWidth(
    viewToMeasure: @Composable () -> Unit,
    content: @Composable (intrinsicWidth: Dp) -> Unit,
) {
    // viewToMeasure is measured with empty Constraints so it takes its natural width, and only its
    // first child counts; it is never placed, so only its width reaches content.
    SubcomposeLayout { constraints ->
        val viewWidth = subcompose("viewToMeasure", viewToMeasure)[0]
            .measure(Constraints())
            .width.toDp()

        val contentPlaceable = subcompose("content") {
            content(viewWidth)
        }[0].measure(constraints)

        // The layout takes the content's size, since content is the only child placed.
        layout(contentPlaceable.width, contentPlaceable.height) {
            contentPlaceable.place(0, 0)
        }
    }
}

@Composable
fun rememberViewModelStoreOwner(): ViewModelStoreOwner {
    // Remembered so the same store and its view models last across recompositions.
    return remember { SimpleViewModelStoreOwner() }
}

@Composable
@ReadOnlyComposable
fun isTablet(modifier: Modifier = Modifier): Boolean {
    return booleanResource(R.bool.isTablet)
}

@Composable
fun isPortrait(modifier: Modifier = Modifier): Boolean {
    val configuration = LocalConfiguration.current
    // Keyed on configuration, so the check runs again when the configuration changes, such as
    // after a rotation.
    return remember(configuration) {
        configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }
}

fun composeIf(
    condition: Boolean,
    content: @Composable () -> Unit,
): @Composable (() -> Unit)? {
    // Returns null, not an empty lambda, when condition is false.
    return if (condition) content else null
}

/**
 * A [ViewModelStoreOwner] that only holds its own store, for view models scoped to a composable.
 */
class SimpleViewModelStoreOwner : ViewModelStoreOwner {
    override val viewModelStore: ViewModelStore = ViewModelStore()
}
