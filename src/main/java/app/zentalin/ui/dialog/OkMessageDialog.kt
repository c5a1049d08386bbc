/*
 * Shows modal message dialogs built from an optional image, a title, an optional message and a
 * vertical stack of full-width buttons. OkMessageDialog is the simple case: it fills MessageDialog
 * with a single OK button. MessageDialog places its content inside DialogBox and reads colors from
 * Theme.colors. Button taps and dismissal requests are both passed back through caller-supplied
 * lambdas. Tapping a button does not close the dialog by itself.
 */
package app.zentalin.ui.dialog

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.zentalin.R
import app.zentalin.ui.theme.Theme

@Composable
fun OkMessageDialog(
    visible: Boolean,
    message: String,
    title: String? = null,
    @DrawableRes image: Int? = null,
    onDismissRequest:() -> Unit
) {
    // The OK button's action and the outside dismissal call the same callback, so the caller
    // closes the dialog in one place.
    MessageDialog(
        visible = visible,
        message = message,
        title = title,
        image = image,
        buttons = listOf(
            MessageDialogButton().apply {
                // Properties are set after the no-argument construction; stringResource can be
                // called here because apply runs inside the composable body.
                text = stringResource(R.string.Ok)
                textColor = Theme.colors.textWhite
                backgroundColor = Theme.colors.buttonPositive
                action = {
                    onDismissRequest()
                }
            }
        ),
        onDismissRequest = { onDismissRequest() }
    )
}

@Composable
fun MessageDialog(
    visible: Boolean,
    message: String?,
    title: String? = null,
    @DrawableRes image: Int? = null,
    buttons: List<MessageDialogButton>,
    onDismissRequest:(() -> Unit)? = null
) {
    // When onDismissRequest is null, the lambda passed on does nothing.
    DialogBox(
        visible = visible,
        onDismissRequest = { onDismissRequest?.invoke() }
    ) {
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(10.dp))

            // Show an image above the title if there is one
            image?.also {
                Row(modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top) {
                    Image(
                        painter = painterResource(image),
                        contentDescription = null
                    )
                }
                // This gap exists only with an image; without one, the title sits just below the
                // 10dp top spacer.
                Spacer(modifier = Modifier.height(20.dp))
            }

            // A null title falls back to R.string.oops, so a title line is always shown.
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = title ?: stringResource(R.string.oops),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                color = Theme.colors.textPrimary,
                textAlign = TextAlign.Center
            )

            // Only null skips the message; an empty string still adds a padded Text.
            if (message != null) {
                Text(
                    modifier = Modifier
                        .padding(10.dp)
                        .fillMaxWidth(),
                    text = message,
                    color = Theme.colors.textPrimary,
                    fontSize = 15.sp,
                    textAlign = TextAlign.Center
                )
            }

            Spacer(modifier = Modifier.height(7.dp))

            // Each button gets 8dp above it. With the fixed 7dp spacer, that gives 15dp before the
            // first button and 8dp between later ones. An empty list leaves only the 7dp gap.
            for (b in buttons) {
                Spacer(modifier = Modifier.height(8.dp))

                // Disabled colors match the enabled ones, so a disabled button looks the same as
                // an enabled one.
                val colors = ButtonDefaults.buttonColors(
                    containerColor = b.backgroundColor,
                    contentColor = b.textColor,
                    disabledContainerColor = b.backgroundColor,
                    disabledContentColor = b.textColor
                )

                // The corner radius comes from the corner_radius_button dimension resource and is
                // read again for each button.
                val shape = RoundedCornerShape((dimensionResource(R.dimen.corner_radius_button)))

                // A tap runs the button's action only when it is non-null, and it never dismisses
                // on its own. An action that should close the dialog must hide it itself, as
                // OkMessageDialog does through onDismissRequest.
                Button(
                    modifier = Modifier
                        .fillMaxWidth()
                        .alpha(1f)
                        .height(38.dp),
                    colors = colors,
                    onClick = { b.action?.invoke() },
                    contentPadding = PaddingValues(13.dp, 0.dp, 13.dp, 0.dp),
                    shape = shape
                ) {
                    Text(
                        modifier = Modifier.padding(0.dp),
                        text = b.text,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
