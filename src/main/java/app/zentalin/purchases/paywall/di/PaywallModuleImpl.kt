/*
 * Builds each paywall dependency from the application context held by AppModule. Each one is
 * created on first access through lazy, and that same instance is returned afterwards. The product
 * mapper is the only one that also needs another paywall object, the price formatter.
 */
package app.zentalin.purchases.paywall.di

import app.zentalin.di.AppModule
import app.zentalin.purchases.paywall.data.PaywallPriceFormatter
import app.zentalin.purchases.paywall.data.PaywallRepositoryImpl
import app.zentalin.purchases.paywall.domain.PaywallRepository
import app.zentalin.purchases.paywall.ui.PaywallUiStateFactory
import app.zentalin.purchases.paywall.ui.ProductMapper
import app.zentalin.purchases.playbilling.PlayBillingManager

class PaywallModuleImpl(
    private val appModule: AppModule
) : PaywallModule {

    override val repository: PaywallRepository by lazy {
        PaywallRepositoryImpl(appModule.context)
    }

    override val uiStateFactory: PaywallUiStateFactory by lazy {
        PaywallUiStateFactory(appModule.context)
    }

    /**
     * The formatter comes through appModule.paywallModule, not this object's own priceFormatter,
     * so the mapper gets whatever instance AppModule's paywall module exposes.
     */
    override val productMapper: ProductMapper by lazy {
        ProductMapper(
            appModule.context,
            appModule.paywallModule.priceFormatter
        )
    }

    override val playBillingManager: PlayBillingManager by lazy {
        PlayBillingManager(appModule.context)
    }

    override val priceFormatter: PaywallPriceFormatter by lazy {
        PaywallPriceFormatter(appModule.context)
    }
}
