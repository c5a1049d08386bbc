package app.zentalin.purchase.paywall.ui

import app.zentalin.purchase.paywall.domain.PaywallProduct

/**
 * Internal UI inputs for the paywall screen.
 */
internal data class PaywallInputs(
    val error: PaywallError = PaywallError.NONE,

    val selectedProduct: PaywallProduct? = null,

    // Loading states
    val purchaseLoading: Boolean = false,
)
