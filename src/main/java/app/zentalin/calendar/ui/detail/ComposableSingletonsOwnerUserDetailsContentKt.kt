/*
 * Shared composable lambdas for the owner user details screen: a small colored dot drawn inside an
 * animated-content scope, a full-size loading spinner that respects padding passed in by its
 * caller, and preview bodies that render the details content from the sample state. Each preview
 * passes an empty lambda as the trailing callback.
 */
package app.zentalin.calendar.ui.detail

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Small filled circle in the given color
internal val colorDot: @Composable AnimatedContentScope.(Color) -> Unit =
    { color: Color ->
        Box(Modifier.clip(CircleShape).size(18.dp).background(color))
    }

// Centered progress indicator shown while loading
internal val loadingContent: @Composable (PaddingValues) -> Unit =
    { padding: PaddingValues ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            // The spinner is centered in the area left after the caller's padding, because
            // fillMaxSize is applied before padding.
            CircularProgressIndicator()
        }
    }

/**
 * Preview of the full details content built from the sample state.
 */
internal val previewContent: @Composable () -> Unit =
    {
        OwnerUserDetailsContent(ownerUserDetailsUiStatePreview) {}
    }

/**
 * The sample state with only errorMessage changed, to preview the error case.
 */
internal val errorPreviewContent: @Composable () -> Unit =
    {
        OwnerUserDetailsContent(
            ownerUserDetailsUiStatePreview.copy(
                errorMessage = "Some error message"
            )
        ) { }
    }

/**
 * Preview of the initial state, which takes no arguments.
 */
internal val initialPreviewContent: @Composable () -> Unit =
    {
        OwnerUserDetailsInitial()
    }
