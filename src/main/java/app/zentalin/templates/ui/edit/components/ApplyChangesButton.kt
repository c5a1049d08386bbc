/*
 * Renders a text-only button that passes taps straight to the caller's onClick, with its label
 * drawn in the theme's gray, semibold detail style.
 */
package app.zentalin.templates.ui.edit.components

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import app.zentalin.common.ui.theme.Theme

@Composable
fun ApplyChangesButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // No enabled flag is set, so taps always reach onClick and any guarding is up to the caller.
    TextButton(
        onClick = onClick,
        modifier = modifier
    ) {

        Text(
            text = text,
            color = Theme.colors.textGray,
            fontWeight = FontWeight.SemiBold,
            style = Theme.types.detail
        )

    }
}
