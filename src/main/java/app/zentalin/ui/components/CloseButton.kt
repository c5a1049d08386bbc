/*
 * Shows a tappable close image that follows the system dark-mode setting and calls onClose when
 * pressed.
 */
package app.zentalin.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.zentalin.R

@Composable
fun CloseButton(
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The 12.dp padding is added after the caller's modifier, so it applies inside whatever size
    // or placement the caller sets.
    IconButton(
        onClick = onClose,
        modifier = modifier.padding(12.dp),
    ) {
        // Chosen from the system setting, not from an app-level theme choice.
        val closeDrawable = if (isSystemInDarkTheme()) {
            R.drawable.card_close_dark
        } else {
            R.drawable.card_close
        }

        // The string resource gives screen readers a label.
        Image(
            painter = painterResource(closeDrawable),
            contentDescription = stringResource(R.string.Close),
        )
    }
}
