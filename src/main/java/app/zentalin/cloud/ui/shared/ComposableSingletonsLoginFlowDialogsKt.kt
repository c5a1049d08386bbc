/*
 * Stores five composable lambdas, each calling LoginFlowDialogs with a SharedLoginUiState that
 * sets one condition and a remembered handler that ignores events.
 */
package app.zentalin.cloud.ui.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import app.zentalin.R

object `ComposableSingletons$LoginFlowDialogsKt` {

	/**
	 * Sets the confirmation flag together with its message text, read from a string resource.
	 */
	internal val `lambda$1897483728`: @Composable () -> Unit = {
		LoginFlowDialogs(
			SharedLoginUiState(
				showConfirmationError = true,
				confirmationError = stringResource(R.string.confirmation_error_1),
			),
			remember { { _: SharedLoginUiEvent -> } },
		)
	}

	/**
	 * Here only errorText is set, with no separate flag.
	 */
	internal val `lambda$2025643447`: @Composable () -> Unit = {
		LoginFlowDialogs(
			SharedLoginUiState(errorText = stringResource(R.string.cloud_error)),
			remember { { _: SharedLoginUiEvent -> } },
		)
	}

	/**
	 * This and the next two lambdas each set only a boolean flag, leaving the other state fields
	 * at their defaults.
	 */
	internal val `lambda$_241346095`: @Composable () -> Unit = {
		LoginFlowDialogs(
			SharedLoginUiState(passwordResetSent = true),
			remember { { _: SharedLoginUiEvent -> } },
		)
	}

	internal val `lambda$_948748`: @Composable () -> Unit = {
		LoginFlowDialogs(
			SharedLoginUiState(showResendConfirmation = true),
			remember { { _: SharedLoginUiEvent -> } },
		)
	}

	internal val `lambda$_990721735`: @Composable () -> Unit = {
		LoginFlowDialogs(
			SharedLoginUiState(showRegisterSuccess = true),
			remember { { _: SharedLoginUiEvent -> } },
		)
	}
}
