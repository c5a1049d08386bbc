/*
 * Runs the paywall against TestPlay, a BillingClient subclass that is put into the app's billing
 * manager by reflection. TestPlay reports itself connected and offers the yearly subscription
 * parsed from JSON. It owns no purchases. It answers any purchase at once through the manager's
 * own purchases-updated listener with BILLING_UNAVAILABLE. The test opens the launcher, the tab
 * bar and the paywall, then waits for the product texts. It taps the subscribe button and checks
 * that the error appears. Pro and the last purchased product must stay unset, and the paywall must
 * stay open.
 */
package app.zentalin.purchase.paywall.ui

import android.app.Activity
import android.content.Intent
import app.zentalin.R
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import com.android.billingclient.api.*
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ConnectionState
import com.android.billingclient.api.BillingClient.ProductType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

/**
 * The paywall with Play answering (a test Play: it offers the yearly subscription and answers every purchase with
 * "billing unavailable"): it shows the product, and a purchase attempt leaves the app unpaid with Pro off.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PaywallActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * The JSON read by ProductDetails' String constructor; priceAmountMicros 29990000 is 29.99 in
     * millionths, matching formattedPrice, and billingPeriod P1Y is one year.
     */
    private val yearly = """{"productId":"zentalin_pro_yearly","type":"subs","title":"Zentalin Pro (Zentalin)","name":"Zentalin Pro",
        "description":"","skuDetailsToken":"sku-y","subscriptionOfferDetails":[{"basePlanId":"yearly","offerIdToken":"offer-y","offerTags":[],
        "pricingPhases":[{"formattedPrice":"$29.99","priceAmountMicros":29990000,"priceCurrencyCode":"USD","billingPeriod":"P1Y",
        "billingCycleCount":0,"recurrenceMode":1}]}]}"""

    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    /** Play for the test: connected, offers [offers] (subscriptions asked first, then one-time products, as the app asks), owns nothing, and answers a purchase with [purchaseAnswer]. */
    private inner class TestPlay(private val offers: List<ProductDetails>, private val purchaseAnswer: Int, private val updates: PurchasesUpdatedListener) : BillingClient() {
        // Counts product queries so that successive calls alternate: query 0 answers SUBS, query 1
        // INAPP, query 2 SUBS again.
        private var productQueries = 0
        // Read by the test to prove that exactly one purchase flow was started.
        var purchaseFlows = 0
        override fun isReady() = true
        override fun getConnectionState() = ConnectionState.CONNECTED
        // Setup finishes synchronously inside startConnection, so the manager sees a connected
        // client before the call returns.
        override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(result(BillingResponseCode.OK))
        override fun endConnection() {}
        override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
            // Offers are filtered by productType, so the yearly subs offer appears only in
            // even-numbered answers, and odd-numbered answers are empty lists.
            val type = if (productQueries++ % 2 == 0) ProductType.SUBS else ProductType.INAPP
            listener.onProductDetailsResponse(result(BillingResponseCode.OK), offers.filter { it.productType == type })
        }
        override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) =
            listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), mutableListOf())
        override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
            purchaseFlows++
            updates.onPurchasesUpdated(result(purchaseAnswer), null)
            // The launch itself reports OK; the failure reaches the app only through the listener.
            return result(BillingResponseCode.OK)
        }
        // Every optional feature is reported as FEATURE_NOT_SUPPORTED.
        override fun isFeatureSupported(feature: String) = result(BillingResponseCode.FEATURE_NOT_SUPPORTED)
        override fun showAlternativeBillingOnlyInformationDialog(a: Activity, l: AlternativeBillingOnlyInformationDialogListener) = unused()
        override fun showExternalOfferInformationDialog(a: Activity, l: ExternalOfferInformationDialogListener) = unused()
        override fun showInAppMessages(a: Activity, p: InAppMessageParams, l: InAppMessageResponseListener) = unused()
        override fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) = unused()
        override fun consumeAsync(p: ConsumeParams, l: ConsumeResponseListener) = unused()
        override fun createAlternativeBillingOnlyReportingDetailsAsync(l: AlternativeBillingOnlyReportingDetailsListener) = unused()
        override fun createExternalOfferReportingDetailsAsync(l: ExternalOfferReportingDetailsListener) = unused()
        override fun getBillingConfigAsync(p: GetBillingConfigParams, l: BillingConfigResponseListener) = unused()
        override fun isAlternativeBillingOnlyAvailableAsync(l: AlternativeBillingOnlyAvailabilityListener) = unused()
        override fun isExternalOfferAvailableAsync(l: ExternalOfferAvailabilityListener) = unused()
        override fun queryPurchaseHistoryAsync(p: QueryPurchaseHistoryParams, l: PurchaseHistoryResponseListener) = unused()
        override fun queryPurchaseHistoryAsync(type: String, l: PurchaseHistoryResponseListener) = unused()
        override fun queryPurchasesAsync(type: String, l: PurchasesResponseListener) = unused()
        override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) = unused()
        // A return type of Nothing lets each unused override type-check whatever it must return;
        // calling one throws.
        private fun unused(): Nothing = throw UnsupportedOperationException("not used by the app")
    }

    /** Puts the test Play behind the app's billing manager, in place of the served client (which finds no Play Store). */
    private fun playOffers(vararg json: String): TestPlay {
        // ProductDetails' String constructor is not public, so it is opened by reflection to build
        // details from the JSON.
        val constructor = ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }
        val manager = appModuleInstance.paywallModule.playBillingManager
        val play = TestPlay(json.map { constructor.newInstance(it) }, BillingResponseCode.BILLING_UNAVAILABLE,
            ReflectionHelpers.getField(manager, "purchasesUpdatedListener"))
        ReflectionHelpers.setField(manager, "billingClient", play)
        return play
    }

    @Test
    fun paywallShowsProductsAndAnUnpaidPurchaseLeavesProOff() {
        Screens.noAnimations()
        Robolectric.buildActivity(LauncherActivity::class.java, Intent(context, LauncherActivity::class.java)).setup()
        val tabbar = Robolectric.buildActivity(TabbarActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
        // Swapped in after the tab bar is set up and before showPaywall, so the paywall's product
        // load goes through TestPlay.
        val play = playOffers(yearly)
        tabbar.showPaywall()
        val paywall = Robolectric.buildActivity(PaywallActivity::class.java, shadowOf(tabbar).nextStartedActivity).setup().get()
        // Products load asynchronously; the test polls until the yearly title is on screen.
        Screens.waitUntil { context.getString(R.string.paywall_year_title) in Screens.texts(paywall) }
        val shown = Screens.texts(paywall)
        assertTrue(shown.toString(), context.getString(R.string.paywall_year_title) in shown)
        // Only the price prefix is checked; the period text after the slash is not.
        assertTrue(shown.toString(), shown.any { it.startsWith("$29.99 / ") })
        // No Retry on screen means the product load did not fail.
        assertTrue(shown.toString(), context.getString(R.string.Retry) !in shown)

        assertTrue(Screens.tap(paywall, context.getString(R.string.paywall_button_title_subscription)))
        // The error text is searched for without naming the paywall activity, and polled because
        // it arrives after the tap.
        Screens.waitUntil { context.getString(R.string.cloud_error) in Screens.texts() }
        assertEquals(1, play.purchaseFlows)
        assertFalse(appModuleInstance.proVerificationModule.proFeaturesActive.get())
        assertEquals("", appModuleInstance.preferences.lastPurchasedProductId)
        // The failed purchase leaves the paywall open rather than finishing it.
        assertFalse(paywall.isFinishing)
    }
}
