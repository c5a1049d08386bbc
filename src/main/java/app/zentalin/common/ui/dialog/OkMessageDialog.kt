package app.zentalin.common.ui.dialog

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
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.zentalin.R
import app.zentalin.common.ui.compose.elevatedDecoration
import app.zentalin.common.ui.theme.Theme

/**
 * Displays a simple message dialog with an "Ok" button
 *
 * @param visible Indicates whether the message dialog is visible.
 * @param title The title of the message dialog.
 * @param message The message of the message dialog. If not provided, no message will be displayed.
 * @param iconRes An optional icon to be displayed in the message dialog.
 * @param onOk A callback to be invoked when the "Ok" button is clicked.
 */
@Composable
fun OkMessageDialog(
    visible: Boolean,
    title: String,
    message: String? = null,
    iconRes: Int? = null,
    onOk: () -> Unit,
) {
    MessageDialog(
        visible = visible,
        title = title,
        message = message,
        iconRes = iconRes,
        buttons = listOf(
            MessageDialogButton().apply {
                text = stringResource(R.string.Ok)
                textColor = Theme.colors.textWhite
                backgroundColor = Theme.colors.buttonPositive
                action = { onOk() }
            }
        ),
        onDismiss = { onOk() }
    )
}

/**
 * Displays a message dialog with optional title, message, icon and buttons.
 *
 * @param visible Specifies if the dialog is visible.
 * @param title The title of the dialog (optional).
 * @param message The message of the dialog (optional).
 * @param iconRes The resource ID of the icon to display on the dialog (optional).
 * @param buttons The list of buttons to display on the dialog.
 * @param onDismiss The action to perform when the dialog is dismissed (optional).
 */
@Composable
fun MessageDialog(
    visible: Boolean,
    title: String?,
    message: String? = null,
    @DrawableRes iconRes: Int? = null,
    buttons: List<MessageDialogButton>,
    onDismiss: (() -> Unit)? = null,
) {
    // With no onDismiss, a dismiss request runs nothing.
    DialogBox(
        visible = visible,
        onDismiss = { onDismiss?.invoke() }
    ) {
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(10.dp))

            // The centered icon row and its 20dp gap appear only when an icon is given.
            if (iconRes != null) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    // A null content description marks the icon as decorative, so accessibility
                    // services skip it.
                    Image(
                        painter = painterResource(iconRes),
                        contentDescription = null
                    )
                }
                Spacer(Modifier.height(20.dp))
            }

            // A null title falls back to the "oops" string. OkMessageDialog never passes null
            // here.
            Text(
                text = title ?: stringResource(R.string.oops),
                modifier = Modifier.fillMaxWidth(),
                color = Theme.colors.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )

            // A null message drops the text and its 10dp padding.
            if (message != null) {
                Text(
                    text = message,
                    modifier = Modifier.padding(10.dp).fillMaxWidth(),
                    color = Theme.colors.textPrimary,
                    fontSize = 15.sp,
                    textAlign = TextAlign.Center
                )
            }

            // Together with the 8dp spacer before each button, this leaves 15dp above the first
            // button and 8dp between buttons. An empty button list leaves only this 7dp.
            Spacer(Modifier.height(7.dp))
            for (button in buttons) {
                Spacer(Modifier.height(8.dp))
                val shape = RoundedCornerShape(dimensionResource(R.dimen.corner_radius_button))
                // Disabled buttons keep their colors at half opacity instead of switching to the
                // theme's disabled colors.
                val colors = ButtonDefaults.buttonColors(
                    containerColor = button.backgroundColor,
                    contentColor = button.textColor,
                    disabledContainerColor = button.backgroundColor.copy(alpha = 0.5f),
                    disabledContentColor = button.textColor.copy(alpha = 0.5f)
                )
                // A click only runs the button's action, or nothing when action is null. The
                // dialog stays shown until the caller sets visible to false.
                Button(
                    onClick = { button.action?.invoke() },
                    modifier = Modifier.fillMaxWidth().alpha(1f).elevatedDecoration(shape).height(38.dp),
                    enabled = button.enabled,
                    shape = shape,
                    colors = colors,
                    contentPadding = PaddingValues(start = 13.dp, top = 0.dp, end = 13.dp, bottom = 0.dp),
                ) {
                    // The label stays on one line. Auto-size starts at the bodyMedium font size
                    // and shrinks the text to fit, and any text that still overflows is
                    // ellipsized.
                    Text(
                        modifier = Modifier.padding(0.dp),
                        text = button.text,
                        autoSize = TextAutoSize.StepBased(maxFontSize = MaterialTheme.typography.bodyMedium.fontSize),
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                }
            }
        }
    }
}
