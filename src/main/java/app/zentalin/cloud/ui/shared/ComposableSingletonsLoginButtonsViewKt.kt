/*
 * Keeps one composable lambda that renders LoginButtonsViewContent with no-op handlers and empty
 * inputs.
 */
package app.zentalin.cloud.ui.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.compose.rememberNavController

object `ComposableSingletons$LoginButtonsViewKt` {

	/**
	 * remember keeps each no-op callback the same instance across recompositions.
	 */
	internal val `lambda$1949041432`: @Composable () -> Unit = {
		LoginButtonsViewContent(
			LoginButtonsUiState(null),
			remember { { _: LoginButtonsUiEvent -> } },
			remember { { _: SharedLoginUiEvent -> } },
			null,
			null,
			false,
			rememberNavController(),
			remember {
				{
				}
			},
		)
	}
}
