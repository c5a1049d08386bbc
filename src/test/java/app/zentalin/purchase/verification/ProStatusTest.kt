package app.zentalin.purchase.verification

import app.zentalin.main.di.appModuleInstance
import app.zentalin.purchase.paywall.domain.PaywallPurchase
import app.zentalin.purchase.verification.domain.PurchaseResult
import app.zentalin.user.domain.models.User
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Whether Pro is on: only a verified purchase or an account with Pro turns it on; the developer switch does nothing in a release build. */
@RunWith(RobolectricTestRunner::class)
class ProStatusTest {

    private val prefs = appModuleInstance.preferences

    private val isPro get() = appModuleInstance.proVerificationModule.proFeaturesActive.get()
    private val verification get() = appModuleInstance.proVerificationModule.repository

    private fun purchase(state: Int, product: String) = PaywallPurchase("token-$product", "GPA.1", state, false, listOf(product))

    @Test
    fun proStatusFollowsPlayAndTheAccountNotTheDeveloperSwitch() {
        val devPrefs = appModuleInstance.devSettingsModule.devSettingsPreferences
        devPrefs.forceProFeatures = true
        assertFalse(isPro)
        devPrefs.forceProFeatures = false

        // a stored "pro" without Play services and without an account with Pro is taken back
        prefs.proFeaturesActive = true
        runBlocking { verification.updateProStatus(force = true) }
        assertFalse(isPro)

        // an account that has Pro turns it on
        runBlocking {
            appModuleInstance.userModule.userRepository.createUser(User("me-1", "mia@mail.example", "Mia", "Berg", "DE", hasPro = true))
            verification.updateProStatus(force = true)
        }
        assertTrue(isPro)

        // a device that bought the old Pro keeps it, once
        prefs.proFeaturesActive = false
        prefs.hasLegacyPro = true
        verification.migrateLegacyProMembership()
        assertTrue(isPro)
        assertFalse(prefs.hasLegacyPro)
    }

    @Test
    fun purchasesCountOnlyOnceVerified() {
        runBlocking {
            assertEquals(PurchaseResult.Pending, verification.handlePurchase(listOf(purchase(Purchase.PurchaseState.PENDING, "zentalin_pro_yearly"))).getOrThrow())
            assertEquals(PurchaseResult.VerifyTokenFailed, verification.handlePurchase(listOf(purchase(Purchase.PurchaseState.PURCHASED, "other_app_pro"))).getOrThrow())
            // a real purchase needs the server's word; with no server it fails and Pro stays off
            assertTrue(verification.handlePurchase(listOf(purchase(Purchase.PurchaseState.PURCHASED, "zentalin_pro"))).isFailure)
        }
        assertFalse(isPro)
        assertEquals("", prefs.lastPurchasedProductId)
    }
}
