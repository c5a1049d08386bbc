/*
 * Shows a modal Compose dialog only while visible is true, dims the screen behind it and applies a
 * custom window animation through the dialog window of the current view. Inside, a full-size box
 * centers a fixed-width card with rounded corners and the theme's card background, and the
 * caller's content is composed into that card. A back press calls onDismissRequest, and the dialog
 * only closes once the caller passes visible as false.
 */
package app.zentalin.ui.dialog

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import app.zentalin.R
import app.zentalin.ui.theme.Theme

/**
 * Emulates Dialog class with rounded corners and centered position.
 *
 * @param content Objects to display in the dialog box.
 */
@Composable
fun DialogBox(visible: Boolean, onDismissRequest: () -> Unit, content:@Composable () -> Unit) {

    // Read here, outside the Dialog lambda, and used by the card's clip shape.
    val radius = dimensionResource(R.dimen.corner_radius_button)

    // With no braces, this condition guards only the Dialog call, so a false value composes
    // nothing.
    if(visible)

    // Turning off the platform default width lets the full-size box below center the card, whose
    // width then comes from dialog_width.
    Dialog(onDismissRequest=onDismissRequest,properties= DialogProperties(dismissOnBackPress=true, usePlatformDefaultWidth=false)) {

        // dim background
        ((LocalView.current as View).parent as DialogWindowProvider).window?.setDimAmount(0.35f)

        // animations
        ((LocalView.current as View).parent as DialogWindowProvider).window?.setWindowAnimations(R.style.ZentalinDialogAnimations)

        // Fills the whole dialog window so that the content alignment places the card in the
        // middle.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {

            // dialog box
            Box(
                modifier = Modifier
                    .pointerInput(Unit) { detectTapGestures(onTap={} ) } // avoid gestures to pass to background
                    .width(dimensionResource(R.dimen.dialog_width))
                    .clip(RoundedCornerShape(radius))
                    .background(Theme.colors.backgroundCard),
                contentAlignment= Alignment.Center,
            )
            {
                 // The card's own alignment centers the caller's content inside the card.
                 content()
            }
        }
    }
}
