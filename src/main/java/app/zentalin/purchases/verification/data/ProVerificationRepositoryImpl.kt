/*
 * Decides whether pro features are on by combining the signed-in account's pro flag from the local
 * Realm database, Play Billing purchase history and server token verification, and stores the
 * outcome in preferences. Each flow filters purchases by product id and purchase state before the
 * remote data source verifies them, linking them to the account when a user is present. A
 * successful verification acknowledges the purchase. setProFeatures is the only writer of the
 * in-memory flag.
 */
package app.zentalin.purchases.verification.data

import android.content.Context
import app.zentalin.db.RealmDatabase
import app.zentalin.db.User
import app.zentalin.purchases.paywall.domain.PaywallPurchase
import app.zentalin.purchases.paywall.ui.toDomain
import app.zentalin.purchases.playbilling.PlayBillingManager
import app.zentalin.purchases.verification.domain.ProVerificationRepository
import app.zentalin.purchases.verification.domain.PurchaseResult
import app.zentalin.purchases.verification.domain.VerifyPurchaseTokenResult
import app.zentalin.purchases.verification.domain.toPurchaseResult
import app.zentalin.ui.messagebus.NotificationCenter
import app.zentalin.ui.messagebus.NotificationMessage
import app.zentalin.util.Log
import app.zentalin.util.Preferences
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A purchase counts as pro when any one of its product ids appears here.
 */
val ValidProductIds = listOf(
    "zentalin_pro_yearly",
    "zentalin_pro_monthly",
    "zentalin_pro",
)

class ProVerificationRepositoryImpl(
    private val remoteDataSource: ProVerificationRemoteDataSource,
    private val context: Context,
    private val playBillingManager: PlayBillingManager,
    private val prefs: Preferences,
    private val notificationCenter: NotificationCenter,
    private val appScope: CoroutineScope,
) : ProVerificationRepository {

    /** Skips re-verification once pro has been verified, unless forced. */
    private var proVerifiedInMemory: Boolean = false

    // The checks run in order: the account's pro flag, then Play services availability, then
    // server verification of the purchase history. For example, a successful history with no
    // purchased pro product verifies as Invalid and turns pro off, while a failed history query
    // keeps the current state unless the account already has pro.
    override suspend fun updateProStatus(force: Boolean) {
        // Only a positive result sets the memory flag, so a user without pro is checked again on
        // every call.
        if (!force && proVerifiedInMemory) return

        val allPlayBillingPurchases =
            playBillingManager.queryValidPurchaseHistory()
        allPlayBillingPurchases.exceptionOrNull()?.let {
            Log.d(it)
        }
        val allPaywallPurchases = allPlayBillingPurchases
            .getOrNull()
            ?.map { it.toDomain() }

        // Account pro is granted even if the history query failed; unacknowledged purchases still
        // go through verification, and its result is ignored.
        if (loggedInUserHasPro()) {
            // no more checks needed, user has verified pro membership linked to the account
            val notAcknowledgedProPurchaseTokens = allPaywallPurchases?.filterNotAcknowledged() ?: emptyList()
            verifyAndAcknowledgePurchases(notAcknowledgedProPurchaseTokens)
            setProFeatures(true)
            return
        }

        // Without Play services pro is switched off here, even if the stored preference was true.
        if (!playBillingManager.playServicesAvailable()) {
            setProFeatures(false)
            return
        }

        // no user pro info available locally, query with google play
        val result = verifyAndAcknowledgePurchases(allPaywallPurchases ?: return)
        // A failed verification, such as a network error, leaves the stored pro state untouched.
        if (result.isSuccess) {
            setProFeatures(isPro = result.getOrNull() is VerifyPurchaseTokenResult.Valid)
        }
    }

    // The transition check reads the stored preference before it is overwritten, so the
    // notification goes out only on a change from off to on.
    private fun setProFeatures(isPro: Boolean) {
        if (!prefs.proFeaturesActive && isPro) {
            // notify only when pro switches from inactive to active
            notificationCenter.post(NotificationMessage.ProFeaturesActivated)
        }
        proVerifiedInMemory = isPro
        prefs.proFeaturesActive = isPro
    }

    // Links the first purchased pro purchase to the signed-in account without acknowledging it or
    // changing the stored pro state.
    override suspend fun linkAccountToPurchaseOnLogin(
        replaceExisting: Boolean,
    ): Result<VerifyPurchaseTokenResult> {
        getUser() ?: return Result.failure(Exception("No user id when trying to link purchase"))

        val allPurchasesResult = playBillingManager.queryValidPurchaseHistory()
        allPurchasesResult.exceptionOrNull()?.let { Log.d(it) }
        if (allPurchasesResult.isFailure) {
            return Result.failure(allPurchasesResult.exceptionOrNull()!!)
        }

        val allBillingPurchases = allPurchasesResult.getOrThrow()
        val purchases = allBillingPurchases
            .map { it.toDomain() }
            .filterValidProducts()
            .filterPurchased()
        // With nothing to link, a Valid result is returned without contacting the server.
        if (purchases.isEmpty()) {
            return Result.success(VerifyPurchaseTokenResult.Valid())
        }

        // link the first valid, purchased purchase to the account
        val firstPurchase = purchases.first()
        // Only the purchase's first product id is sent, even if a later id is the one in
        // ValidProductIds.
        val productId = firstPurchase.products.firstOrNull()
            ?: return Result.failure(NoValidPurchasesError())

        return remoteDataSource.verifyAndLinkPurchaseToken(
            productId = productId,
            purchaseToken = firstPurchase.purchaseToken,
            orderId = firstPurchase.orderId,
            replaceExisting = replaceExisting,
        )
    }

    // Any pending pro purchase returns Pending, even when another purchase in the list is already
    // purchased; otherwise the list goes through the shared verify-and-acknowledge path.
    override suspend fun handlePurchase(purchases: List<PaywallPurchase>): Result<PurchaseResult> {
        val pendingPurchases = purchases
            .filterValidProducts()
            .filterPending()
        if (pendingPurchases.isNotEmpty()) {
            return Result.success(PurchaseResult.Pending)
        }

        val verificationResult = verifyAndAcknowledgePurchases(purchases)
        if (verificationResult.isSuccess) {
            return Result.success(verificationResult.getOrThrow().toPurchaseResult())
        }

        // something went wrong
        verificationResult.exceptionOrNull()?.let {
            // fillInStackTrace replaces the exception's recorded stack with the current call site.
            return Result.failure(it.fillInStackTrace())
        }
        return Result.failure(NoValidPurchasesError())
    }

    // Pro is enabled and the legacy flag cleared synchronously, before any network work, so a
    // failed link later is only logged and this method never retries it.
    override fun migrateLegacyProMembership() {
        if (!prefs.hasLegacyPro) return

        Log.d("Migrating pro on device")
        prefs.proFeaturesActive = true
        prefs.hasLegacyPro = false

        // The coroutine in appScope is not awaited and exits when no user is signed in; the pro
        // preference stays on either way.
        appScope.launch {
            getUser() ?: return@launch

            val allPurchasesResult = playBillingManager.queryValidPurchaseHistory()
            allPurchasesResult.exceptionOrNull()?.let { Log.d(it) }
            // Only purchases listing the exact id zentalin_pro are linked, each one separately.
            allPurchasesResult
                .getOrNull()
                ?.map { it.toDomain() }
                ?.filter { purchase ->
                    purchase.products.contains("zentalin_pro")
                }
                ?.filterPurchased()
                ?.forEach { purchase ->
                    val purchaseToken = purchase.purchaseToken
                    val orderId = purchase.orderId
                    // A purchase without product ids is skipped rather than ending the loop.
                    val productId = purchase.products.firstOrNull() ?: return@forEach
                    val result = remoteDataSource.verifyAndLinkPurchaseToken(
                        productId = productId,
                        purchaseToken = purchaseToken,
                        orderId = orderId,
                    )
                    result.exceptionOrNull()?.let {
                        Log.d("Could not migrate existing purchase for legacy pro: " + it.message)
                    }
                }
        }
    }

    // Keeps only purchased pro purchases and returns Invalid when none remain. The first call then
    // decides the outcome: a success acknowledges that purchase and returns the server's verdict,
    // Valid or Invalid, and a failure returns its exception.
    private suspend fun verifyAndAcknowledgePurchases(
        purchases: List<PaywallPurchase>,
    ): Result<VerifyPurchaseTokenResult> {

        val finalProVerification = purchases
            .filterValidProducts()
            .filterPurchased()
            // iterate through the available purchases until one verifies successfully
        val green = finalProVerification.iterator()
        // Example: a list holding only a pending yearly purchase filters to empty, so the result
        // is Invalid rather than a failure.
        if (!green.hasNext()) return Result.success(VerifyPurchaseTokenResult.Invalid)
        var purchase = green.next()
        // An empty product list on the first purchase fails the whole call with
        // NoValidPurchasesError.
        var productId = purchase.products.firstOrNull()
            ?: return Result.failure(NoValidPurchasesError())

            while (true) {
                val user = getUser()
                val result = if (user == null) {
                    // no logged-in user, only verify the purchase
                    remoteDataSource.verifyPurchaseToken(
                        productId = productId,
                        purchaseToken = purchase.purchaseToken,
                        orderId = purchase.orderId,
                    )
                } else {
                    // logged-in user, verify the purchase and link it to the account
                    remoteDataSource.verifyAndLinkPurchaseToken(
                        productId = productId,
                        purchaseToken = purchase.purchaseToken,
                        orderId = purchase.orderId,
                    )
                }
                when {
                    result.isSuccess -> {
                        // return a successful result
                        val verificationResult = result.getOrThrow()
                        // acknowledge the purchase now
                        acknowledgePurchase(purchase)
                        return Result.success(verificationResult)
                    }
                    result.isFailure -> {
                        // something went wrong during verification, forward exception
                        val exception = result.exceptionOrNull()
                        if (exception != null) {
                            return Result.failure(exception.fillInStackTrace())
                        }
                        if (!green.hasNext()) {
                            return Result.success(VerifyPurchaseTokenResult.Invalid)
                        }
                        purchase = green.next()
                        productId = purchase.products.firstOrNull()
                            ?: return Result.failure(NoValidPurchasesError())
                    }
                }
            }
        }

    // Purchases that are already acknowledged or not in the purchased state are skipped, so
    // repeated verification does not acknowledge them twice.
    private suspend fun acknowledgePurchase(purchase: PaywallPurchase) {
        if (purchase.isAcknowledged || purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return
        playBillingManager.acknowledgePurchase(purchase.purchaseToken)
    }

    // use closes the database after the user is read, even when reading throws.
    private suspend fun getUser(): User? {
        return RealmDatabase(context).use { realmDb ->
            realmDb.getSyncInfo()?.user()
        }
    }

    // A missing sync info, user or hasPro value counts as no pro.
    private suspend fun loggedInUserHasPro(): Boolean {
        val realmDb = RealmDatabase(context)
        val hasPro = realmDb.getSyncInfo()?.user()?.hasPro()
        realmDb.close()
        return hasPro ?: false
    }

    // Other product ids on the same purchase do not exclude it.
    private fun List<PaywallPurchase>.filterValidProducts(): List<PaywallPurchase> {
        return this.filter { purchase ->
            purchase.products.any { productId ->
                productId in validProductIds
            }
        }
    }

    private fun List<PaywallPurchase>.filterPurchased(): List<PaywallPurchase> {
        return this.filter { purchase ->
            purchase.purchaseState == Purchase.PurchaseState.PURCHASED
        }
    }

    private fun List<PaywallPurchase>.filterPending(): List<PaywallPurchase> {
        return this.filter { purchase ->
            purchase.purchaseState == Purchase.PurchaseState.PENDING
        }
    }

    private fun List<PaywallPurchase>.filterNotAcknowledged(): List<PaywallPurchase> {
        return this.filter { purchase ->
            !purchase.isAcknowledged
        }
    }
}
