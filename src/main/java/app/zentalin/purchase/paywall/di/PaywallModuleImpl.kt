/*
 * Builds the paywall's UI state factory, product mapper, billing manager and price formatter from
 * the app context; each is created lazily on first access and then reused.
 */
package app.zentalin.purchase.paywall.di

import app.zentalin.main.di.AppModule
import app.zentalin.purchase.paywall.data.PaywallPriceFormatter
import app.zentalin.purchase.paywall.ui.PaywallUiStateFactory
import app.zentalin.purchase.paywall.ui.ProductMapper
import app.zentalin.purchase.playbilling.PlayBillingManager

class PaywallModuleImpl(private val appModule: AppModule) : PaywallModule {
    override val uiStateFactory by lazy {
        PaywallUiStateFactory(
            appModule.context
        )
    }

    /**
     * The mapper gets its price formatter through the app module's paywall module, so that module
     * must be resolvable when the mapper is first built.
     */
    override val productMapper by lazy {
        ProductMapper(
            appModule.context, appModule.paywallModule.priceFormatter
        )
    }

    override val playBillingManager by lazy {
        PlayBillingManager(
            appModule.context
        )
    }

    override val priceFormatter by lazy {
        PaywallPriceFormatter(
            appModule.context
        )
    }
}
