/*
 * Uses the billing manager as the app module provides it, with no Play Store reachable under
 * Robolectric. It checks that connecting fails, that product and purchase queries return failures,
 * that the product list stays empty, that launching a purchase returns null and that Play services
 * are reported unavailable. The 10-second timeout ends the run if a call never returns.
 */
package app.zentalin.purchase.playbilling

import android.app.Activity
import app.zentalin.main.di.appModuleInstance
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Play Billing as served here, with no Play Store: the client never connects, offers nothing, finds no purchases and can't start a purchase. */
@RunWith(RobolectricTestRunner::class)
class PlayBillingManagerTest {

    @Test
    fun withoutPlayStoreNothingLoadsAndNothingCanBeBought() {
        val billing = appModuleInstance.paywallModule.playBillingManager
        // A bare set-up Activity is enough as the launch host, since the purchase flow must not
        // start.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        runBlocking {
            withTimeout(10_000) {
                assertFalse(billing.connect())
                assertTrue(billing.loadProducts().isFailure)
                assertTrue(billing.productDetails.value.isEmpty())
                assertTrue(billing.queryValidPurchaseHistory().isFailure)
                assertNull(billing.launchBillingFlow("zentalin_pro_yearly", null, activity))
            }
        }
        assertFalse(billing.playServicesAvailable())
    }
}
