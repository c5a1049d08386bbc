package app.zentalin.common.ui.interop

import android.app.Activity
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import app.zentalin.common.ui.compose.ZentalinScreen

/**
 * Mounts a Compose surface wrapped in ZentalinScreen on top of this Activity's content view.
 * The content receives a callback that removes the surface again.
 */
fun Activity.showComposeDialog(content: @Composable (onDismiss: () -> Unit) -> Unit) {
    // android.R.id.content is the frame that holds the Activity's layout, so the new view sits
    // beside that layout.
    val root = findViewById<ViewGroup>(android.R.id.content)
    val composeView = ComposeView(this)
    composeView.setContent {
        ZentalinScreen {
            // Keyed on root and composeView so recomposition reuses the same dismiss lambda.
            val onDismiss = remember(root, composeView) { { root.removeView(composeView) } }
            content(onDismiss)
        }
    }
    // Added last, so it draws above existing children.
    root.addView(composeView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
}
