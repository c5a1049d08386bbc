/*
 * Stores two composable lambdas: detail text for the keep-both conflict choice, and a
 * LoginConflictDialog drawn from previewLoginFlowState.
 */
package app.zentalin.cloud.ui.shared

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import app.zentalin.R
import app.zentalin.common.ui.theme.Theme

object `ComposableSingletons$LoginConflictDialogKt` {

	/**
	 * As a ColumnScope extension, the two texts stack; the semibold recommended label is cut to
	 * one line with an ellipsis.
	 */
	internal val `lambda$_1572777466`: @Composable ColumnScope.() -> Unit = {
		Text(
			stringResource(R.string.login_conflict_keep_both_text),
			style = Theme.types.detail,
			color = Theme.colors.textSecondary,
		)
		Text(
			stringResource(R.string.login_conflict_recommended),
			fontWeight = FontWeight.SemiBold,
			style = Theme.types.detail,
			color = Theme.colors.textSecondary,
			overflow = TextOverflow.Ellipsis,
			maxLines = 1,
		)
	}

	/**
	 * Events from the dialog go to a remembered handler that drops them.
	 */
	internal val `lambda$_1669608370`: @Composable () -> Unit = {
		LoginConflictDialog(
			previewLoginFlowState,
			remember { { _: SharedLoginUiEvent -> } },
		)
	}
}
