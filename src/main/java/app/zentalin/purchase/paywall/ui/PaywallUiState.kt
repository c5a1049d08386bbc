/*
 * Paywall screen state. PaywallScreen draws nothing while the state is Initial. Content holds
 * everything shown, including the current error and whether the purchase footer shows a loading
 * state.
 */
package app.zentalin.purchase.paywall.ui

import app.zentalin.common.reviews.domain.Review
import app.zentalin.purchase.paywall.domain.PaywallProduct
import app.zentalin.purchase.paywall.domain.ProFeature
import app.zentalin.purchase.paywall.domain.QuestionAnswer

sealed interface PaywallUiState {
    data object Initial : PaywallUiState
    data class Content(
        val products: List<PaywallProduct>,
        val error: PaywallError,
        val selectedProduct: PaywallProduct?,
        val reviews: List<Review>,
        val proFeatures: List<ProFeature>,
        val faq: List<QuestionAnswer>,
        val footerLoading: Boolean
    ) : PaywallUiState
}
