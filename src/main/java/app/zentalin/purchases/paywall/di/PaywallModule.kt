/*
 * Declares the paywall dependencies a caller can get from one place: the reviews repository, the
 * UI state and product mapping helpers, the billing manager and the price formatter.
 */
package app.zentalin.purchases.paywall.di

import app.zentalin.purchases.paywall.data.PaywallPriceFormatter
import app.zentalin.purchases.paywall.domain.PaywallRepository
import app.zentalin.purchases.paywall.ui.PaywallUiStateFactory
import app.zentalin.purchases.paywall.ui.ProductMapper
import app.zentalin.purchases.playbilling.PlayBillingManager

interface PaywallModule {
    val repository: PaywallRepository
    val uiStateFactory: PaywallUiStateFactory
    val productMapper: ProductMapper
    val playBillingManager: PlayBillingManager
    val priceFormatter: PaywallPriceFormatter
}
