/*
 * Connects the paywall view model to the composable UI. It builds the view model from the app
 * module, collects UI state and navigation events with lifecycle awareness, and sends UI events
 * back through handleUiEvent. Only the Content state is drawn, so Initial shows nothing.
 */
@file:JvmName("PaywallScreenKt")

package app.zentalin.purchases.paywall.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.zentalin.di.appModuleInstance
import app.zentalin.util.nothing

@Composable
fun PaywallScreen(
    modifier: Modifier = Modifier,
    enabled: Boolean = false,
    onClose: () -> Unit
) {
    val viewModel: PaywallViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                PaywallViewModel.Factory(
                    appModuleInstance
                ).create()
            }
        }
    )
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val event by viewModel.navEvent.collectAsStateWithLifecycle(initialValue = null)

    // Keyed on the event value, so onClose runs once when ClosePaywall arrives, and a repeat of
    // the same value does not restart the effect.
    LaunchedEffect(event) {
        when (event) {
            PaywallNavigationEvent.ClosePaywall -> onClose()
            null -> nothing
        }
    }

    // The explicit cast is needed because a delegated state value cannot be smart-cast.
    if (uiState is PaywallUiState.Content) {
        PayWallScreenContent(
            uiState = uiState as PaywallUiState.Content,
            onEvent = { viewModel.handleUiEvent(it) },
            modifier = modifier,
            enabled = enabled
        )
    }
}
