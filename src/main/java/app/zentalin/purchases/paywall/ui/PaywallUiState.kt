/*
 * Models what the paywall shows. PaywallScreen draws nothing for Initial, while Content carries
 * the products, the selected product, the current error and a footer loading flag.
 */
package app.zentalin.purchases.paywall.ui

import app.zentalin.purchases.paywall.domain.PaywallProduct

sealed interface PaywallUiState {
    data class Content(
        val products: List<PaywallProduct>,
        val error: PaywallError,
        val selectedProduct: PaywallProduct?,
        val reviews: List<Nothing>,
        val proFeatures: List<Nothing>,
        val faq: List<Nothing>,
        val footerLoading: Boolean
    ) : PaywallUiState

    data object Initial : PaywallUiState
}
