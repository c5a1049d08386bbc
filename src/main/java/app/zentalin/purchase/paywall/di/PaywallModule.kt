/*
 * Groups four paywall collaborators behind read-only properties, so consumers get the UI state
 * factory, product mapper, billing manager and price formatter from one implementing object.
 */
package app.zentalin.purchase.paywall.di

import app.zentalin.purchase.paywall.data.PaywallPriceFormatter
import app.zentalin.purchase.paywall.ui.PaywallUiStateFactory
import app.zentalin.purchase.paywall.ui.ProductMapper
import app.zentalin.purchase.playbilling.PlayBillingManager

interface PaywallModule {
    val uiStateFactory: PaywallUiStateFactory
    val productMapper: ProductMapper
    val playBillingManager: PlayBillingManager
    val priceFormatter: PaywallPriceFormatter
}
