/*
 * Groups the current error, chosen product and purchase-loading flag, defaulting to no error,
 * nothing selected and not loading.
 */
package app.zentalin.purchases.paywall.ui

import app.zentalin.purchases.paywall.domain.PaywallProduct

data class PaywallInputs(
    val error: PaywallError = PaywallError.NONE,
    val selectedProduct: PaywallProduct? = null,
    val purchaseLoading: Boolean = false
)
