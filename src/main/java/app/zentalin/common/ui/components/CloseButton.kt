/*
 * Shows a close icon inside an IconButton that calls onClose when tapped, tinted with the theme's
 * positive button color.
 */
package app.zentalin.common.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.common.ui.theme.Theme

@Composable
fun CloseButton(
	onClose: () -> Unit,
	modifier: Modifier = Modifier
) {
	IconButton(
		onClick = onClose,
		modifier = modifier.padding(12.dp),
	) {
		Icon(
			painter = painterResource(id = R.drawable.ic_close),
			contentDescription = stringResource(R.string.close),
			tint = Theme.colors.buttonPositive
		)
	}
}
