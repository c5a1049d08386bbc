/*
 * Shows the paywall for a given origin and renders nothing until the view model's state becomes
 * Content. Navigation events from the view model drive closing: either a direct close, or Google
 * Play's in-app review followed by a close.
 */
package app.zentalin.purchase.paywall.ui

import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import app.zentalin.common.reviews.ui.InAppReview
import app.zentalin.common.utils.nothing
import app.zentalin.main.di.appModuleInstance

@Composable
fun PaywallScreen(
    origin: PaywallOrigin,
    modifier: Modifier = Modifier,
    onClose: () -> Unit,
) {
    val activity = LocalActivity.current

    // The lambda runs only when this owner has no PaywallViewModel stored yet, so a later
    // recomposition with a different origin reuses the existing instance.
    val viewModel: PaywallViewModel = viewModel {
        PaywallViewModel.Factory(appModuleInstance).create(origin)
    }

    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Starts as null, so the effect below does nothing until the view model emits its first event.
    val navEvent by viewModel.navEvent.collectAsStateWithLifecycle(null)

    LaunchedEffect(navEvent) {
        when (navEvent) {
            PaywallNavigationEvent.Close -> {
                onClose()
            }

            PaywallNavigationEvent.RequestReviewAndClose -> {
                // Without a hosting Activity the review cannot be launched, so the screen closes
                // at once.
                if (activity != null) {
                    InAppReview.showGooglePlayReview(activity) {
                        onClose()
                    }
                } else {
                    onClose()
                }
            }

            null -> nothing
        }
    }

    (uiState as? PaywallUiState.Content)?.let { content ->
        PayWallScreenContent(
            content = content,
            onUiEvent = viewModel::handleUiEvent,
            modifier = modifier
        )
    }
}
