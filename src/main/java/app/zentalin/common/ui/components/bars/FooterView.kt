/*
 * Draws a footer bar holding one full-width button in the negative button color, labelled with the
 * given text or the localized delete string. A fixed-height inner box centers the button, and a
 * thin divider shares the outer box.
 */
package app.zentalin.common.ui.components.bars

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.common.ui.theme.Theme

@Composable
fun FooterView(
	text: String = "",
	onClick: (() -> Unit)? = null
) {
	// The background is applied before navigationBarsPadding, so its color also fills the inset
	// area under the system navigation bar.
	val modifier = Modifier
		.background(Theme.colors.backgroundHeaderFooter)
		.navigationBarsPadding()

	Box(modifier = modifier) {
		Box(
			modifier = Modifier
				.height(dimensionResource(R.dimen.footer_view_height)),
			contentAlignment = Alignment.Center
		) {
			Button(
				modifier = Modifier
					.fillMaxWidth()
					.alpha(1f)
					.height(38.dp)
					.padding(horizontal = 10.dp),
				onClick = { onClick?.invoke() },
				colors = ButtonDefaults.buttonColors(
					containerColor = Theme.colors.buttonNegative,
					contentColor = Theme.colors.textPrimary,
					disabledContainerColor = Theme.colors.buttonNegative.copy(alpha = 0.5f),
					disabledContentColor = Theme.colors.textPrimary
				),
				contentPadding = PaddingValues(
					start = 13.dp,
					top = 0.dp,
					end = 13.dp,
					bottom = 0.dp
				),
				shape = RoundedCornerShape(dimensionResource(R.dimen.corner_radius_button))
			) {
				// An empty text, which is the default, shows the delete string; for example, text
				// = "Clear" shows Clear.
				Text(if (text.isNotEmpty()) text else stringResource(R.string.delete))
			}
		}
		// As a later child of a Box with the default TopStart alignment, the divider is drawn over
		// the top edge of the footer.
		HorizontalDivider(
			thickness = 0.35.dp,
			color = Theme.colors.shadowLine
		)
	}
}
