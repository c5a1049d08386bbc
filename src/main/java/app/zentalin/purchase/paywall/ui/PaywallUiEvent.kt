/*
 * Actions that the paywall content sends to PaywallViewModel.handleUiEvent. Buy carries the
 * Activity along with the purchase request.
 */
package app.zentalin.purchase.paywall.ui

import android.app.Activity

import app.zentalin.purchase.paywall.domain.PaywallProduct

sealed interface PaywallUiEvent {
    data class Buy(val activity: Activity) : PaywallUiEvent
    data object ClosePaywall : PaywallUiEvent
    data object HideError : PaywallUiEvent
    data object RetryLoadProducts : PaywallUiEvent
    data class SelectedProductChanged(val product: PaywallProduct) : PaywallUiEvent
}
