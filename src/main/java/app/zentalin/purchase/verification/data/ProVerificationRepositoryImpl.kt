/*
 * Decides whether pro features are on by sending Play purchases to the verification backend,
 * acknowledging them afterwards, and storing the outcome in preferences and an in-memory flag.
 * Each entry point narrows purchases through the same filters, first by kept product id and then
 * by purchase state, and acts only on the first match. The legacy migration is the exception: it
 * links every matching purchase. When a user is logged in, verification also links the purchase to
 * that account; without a user, it only validates. updateProStatus skips all work once the
 * in-memory flag is set, unless it is forced.
 */
package app.zentalin.purchase.verification.data

import app.zentalin.common.domain.notificationcenter.NotificationCenter
import app.zentalin.common.domain.notificationcenter.NotificationMessage
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.devtools.developerSettingsEnabled
import app.zentalin.purchase.paywall.domain.PaywallPurchase
import app.zentalin.purchase.paywall.ui.toDomain
import app.zentalin.purchase.playbilling.PlayBillingManager
import app.zentalin.purchase.verification.domain.ProVerificationRepository
import app.zentalin.purchase.verification.domain.PurchaseResult
import app.zentalin.purchase.verification.domain.VerifyPurchaseTokenResult
import app.zentalin.purchase.verification.domain.toPurchaseResult
import app.zentalin.user.domain.UserRepository
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * valid product ids
 */
val ValidProductIds = listOf(
    "zentalin_pro_yearly",
    "zentalin_pro_monthly",
    "zentalin_pro"
)

class ProVerificationRepositoryImpl(
    private val remoteDataSource: ProVerificationRemoteDataSource,
    private val playBillingManager: PlayBillingManager,
    private val prefs: Preferences,
    private val notificationCenter: NotificationCenter,
    private val appScope: CoroutineScope,
    private val userRepository: UserRepository,
) : ProVerificationRepository {

    // Written only by setProFeatures and never persisted, so each new instance starts unverified
    // and does a full check on its first updateProStatus call.
    private var proVerifiedInMemory = false

    private suspend fun acknowledgePurchase(purchase: PaywallPurchase) {
        // Only acknowledge purchased purchases that haven't been acknowledged before
        if (purchase.isAcknowledged || purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return
        playBillingManager.acknowledgePurchase(purchase.purchaseToken)
    }

    // Used only when the account already has pro, to limit verification to purchases still
    // awaiting acknowledgement.
    private fun filterNotAcknowledged(list: List<PaywallPurchase>): List<PaywallPurchase> {
        return list.filter { !it.isAcknowledged }
    }

    private fun filterPending(list: List<PaywallPurchase>): List<PaywallPurchase> {
        return list.filter { it.purchaseState == Purchase.PurchaseState.PENDING }
    }

    private fun filterPurchased(list: List<PaywallPurchase>): List<PaywallPurchase> {
        return list.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
    }

    // A purchase passes if any of its products is in ValidProductIds; for example, products of
    // other and zentalin_pro_monthly pass, while null or empty product lists are dropped.
    private fun filterValidProducts(list: List<PaywallPurchase>): List<PaywallPurchase> {
        return list
            .filter {
                // We only want to verify purchases with products
                it.products.isNullOrEmpty().not()
            }
            .filter { purchase ->
                purchase.products.orEmpty().any { product ->
                    ValidProductIds.contains(
                        product
                    )
                }
            }
    }

    private suspend fun loggedInUserHasPro(): Boolean {
        // A missing user counts as having no pro.
        return userRepository.getUser()?.hasPro ?: false
    }

    private fun setProFeatures(becomesPro: Boolean) {
        // The notification fires only with developer settings on and only on a false-to-true
        // change of the stored flag. It therefore has to be checked before the flag is written
        // below.
        if (developerSettingsEnabled() && !prefs.proFeaturesActive && becomesPro) {
            notificationCenter.post(NotificationMessage.ProFeaturesActivated)
        }
        proVerifiedInMemory = becomesPro
        prefs.proFeaturesActive = becomesPro
    }

    // Verifies only the first purchased purchase that has a kept product id. If there is none, it
    // returns a successful Invalid without calling the backend, and callers treat that the same as
    // an Invalid answer from the backend.
    private suspend fun verifyAndAcknowledgePurchases(purchases: List<PaywallPurchase>): Result<VerifyPurchaseTokenResult> {
        val firstPurchase = filterPurchased(
            filterValidProducts(purchases)
        ).firstOrNull()

        if (firstPurchase == null) {
            return Result.success(VerifyPurchaseTokenResult.Invalid)
        }

        // Only the purchase's first product id is sent, even when a later one is the id that
        // matched ValidProductIds.
        val product = firstPurchase.products?.firstOrNull() ?: return Result.failure(
            NoValidPurchasesError()
        )

        val user = userRepository.getUser()
        // Whether a user is logged in picks the endpoint: with a user, the purchase is also linked
        // to that account.
        val result = if (user == null) {
            // Verify without user
            remoteDataSource.verifyPurchaseToken(
                purchaseToken = firstPurchase.purchaseToken,
                productId = product,
                orderId = firstPurchase.orderId,
            )
        } else {
            // Verify purchase token and link it to the user
            remoteDataSource.verifyAndLinkPurchaseToken(
                productId = product,
                purchaseToken = firstPurchase.purchaseToken,
                orderId = firstPurchase.orderId,
            )
        }
        // Acknowledgement follows any successful response, Valid or Invalid. A failed call skips
        // it, so the purchase stays unacknowledged for the next attempt.
        return result.fold(
            onSuccess = { verifyPurchaseTokenResult ->
                // Acknowledge after successful verification
                acknowledgePurchase(firstPurchase)

                Result.success(verifyPurchaseTokenResult)
            },
            onFailure = { error -> Result.failure(error.fillInStackTrace()) }
        )
    }

    override suspend fun handlePurchase(purchases: List<PaywallPurchase>): Result<PurchaseResult> {
        // Pending is checked before any verification. Given one pending and one purchased kept
        // purchase, the result is Pending and nothing is sent to the backend.
        val firstPendingPurchase = filterPending(
            filterValidProducts(purchases)
        ).firstOrNull()

        // No further handling needed if a purchase is pending
        if (firstPendingPurchase != null) {
            return Result.success(PurchaseResult.Pending)
        }

        return verifyAndAcknowledgePurchases(purchases = purchases).fold(
            onSuccess = { result -> Result.success(result.toPurchaseResult()) },
            onFailure = { error -> Result.failure(error.fillInStackTrace()) }
        )
    }

    // Requires a logged-in user. If no purchased purchase has a kept product id, it returns a
    // Valid built with no arguments rather than Invalid.
    override suspend fun linkAccountToPurchaseOnLogin(force: Boolean): Result<VerifyPurchaseTokenResult> {
        val user = userRepository.getUser()
        if (user == null) {
            return Result.failure(Exception("No user id when trying to link purchase"))
        }

        // If the purchase list is null, it's possible that the user has no purchases, or something went wrong.
        val purchaseHistory = playBillingManager.queryValidPurchaseHistory()
        purchaseHistory.exceptionOrNull()?.let { Log.d(it) }
        // A failed history query returns its own logged exception as the failure.
        val currentPurchases = purchaseHistory.getOrNull()?.map { purchase ->
            purchase.toDomain()
        } ?: return Result.failure(
            purchaseHistory.exceptionOrNull()!!
        )

        val validPurchasedPurchase =
            filterPurchased(
                filterValidProducts(
                    currentPurchases
                )
            ).firstOrNull()
                ?: return Result.success(VerifyPurchaseTokenResult.Valid())

        val product = validPurchasedPurchase.products?.firstOrNull()
        if (product == null) {
            return Result.failure(NoValidPurchasesError())
        }

        // force is passed through to override a link to another account. Unlike
        // verifyAndAcknowledgePurchases, this path never acknowledges the purchase.
        return remoteDataSource.verifyAndLinkPurchaseToken(
            productId = product,
            purchaseToken = validPurchasedPurchase.purchaseToken,
            orderId = validPurchasedPurchase.orderId,
            force = force,
        )
    }

    // The flags change synchronously, so pro is active at once even without a user or if linking
    // later fails. Clearing hasLegacyPro means the migration runs only once.
    override fun migrateLegacyProMembership() {
        if (prefs.hasLegacyPro.not()) return
        Log.d("Migrating pro on device")

        // Migrate pro purchase optimistically
        prefs.proFeaturesActive = true
        prefs.hasLegacyPro = false

        // Migrate existing purchases to new pro membership in the background if user is logged in
        appScope.launch {
            val user = userRepository.getUser()
            if (user == null) {
                // Don't attempt migration without user
                return@launch
            }

            val purchaseHistory = playBillingManager.queryValidPurchaseHistory()
            purchaseHistory.exceptionOrNull()?.let { Log.d(it) }
            val purchases =
                purchaseHistory.getOrNull()?.map { purchase -> purchase.toDomain() }
                    ?: return@launch

            // This matches the literal product id, not ValidProductIds, and links every matching
            // purchase rather than only the first.
            val purchasedProPurchases = filterPurchased(
                purchases.filter { purchase ->
                    purchase.products?.any { it == "zentalin_pro" } == true
                }
            )

            // Each failure is logged and the loop moves on; results never change the stored pro
            // state.
            for (purchase in purchasedProPurchases) {
                val product = purchase.products?.firstOrNull()
                if (product == null) continue
                remoteDataSource.verifyAndLinkPurchaseToken(
                    productId = product,
                    purchaseToken = purchase.purchaseToken,
                    orderId = purchase.orderId,
                )
                    .onFailure { error ->
                        Log.d("Could not migrate existing purchase for legacy pro: ${error.message}")
                    }
            }
        } // End of background coroutine
    }

    // The account's pro status is checked before Play services are. So a user whose account has
    // pro keeps pro even on a device without Play services.
    override suspend fun updateProStatus(force: Boolean) {
        // Check in-memory verification state first and return early if purchase has been verified previously
        if (proVerifiedInMemory && force.not()) return

        // If the purchase list is null, it's possible that the user has no purchases, or something went wrong.
        val purchaseHistory = playBillingManager.queryValidPurchaseHistory()
        purchaseHistory.exceptionOrNull()?.let { Log.d(it) }
        val currentPurchases = purchaseHistory.getOrNull()?.map { purchase ->
            purchase.toDomain()
        }

        // Check if the logged in user has pro, regardless of active purchases
        if (loggedInUserHasPro()) {
            // Some devices may not have any purchases and therefore the `currentPurchases` variable can be null!
            val purchasesToAcknowledge =
                currentPurchases?.let { filterNotAcknowledged(it) } ?: emptyList()
            // The verification result is ignored here and pro is set on regardless. Of the
            // unacknowledged purchases, only the first purchased kept one is verified.
            verifyAndAcknowledgePurchases(purchasesToAcknowledge)
            setProFeatures(true)
            return
        }

        // User without pro and no play services available -> disable pro features
        if (playBillingManager.playServicesAvailable().not()) {
            // Pro is switched off only for a user without pro on an account who also lacks Play
            // services.
            setProFeatures(false)
            return
        }

        // A failed or empty history query leaves the stored pro state unchanged.
        if (currentPurchases == null) {
            return
        }

        val verificationResult: Result<VerifyPurchaseTokenResult> =
            verifyAndAcknowledgePurchases(currentPurchases)

        // A failure leaves the state unchanged. Any success that is not Valid turns pro off. For
        // example, a history holding only a pending purchase yields Invalid, and pro is set to
        // false.
        if (verificationResult.isSuccess) {
            setProFeatures(verificationResult.getOrNull() is VerifyPurchaseTokenResult.Valid)
        }
    }
}
