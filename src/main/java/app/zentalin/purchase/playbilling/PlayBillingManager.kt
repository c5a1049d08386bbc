/*
 * Wraps a Play Billing client for one context. It connects on demand, loads subscription and
 * one-time product details into a StateFlow, runs a purchase flow and suspends until the purchases
 * listener reports back, lists owned purchases, and acknowledges them. Two deferreds are shared
 * across calls: connectionEstablished, which connect awaits and replaces after a disconnect, and
 * completablePurchases, which is replaced before each billing flow and completed by the listener.
 * launchBillingFlow only finds products that loadProducts has already published, and each public
 * operation calls connect itself.
 */
package app.zentalin.purchase.playbilling

import android.app.Activity
import android.content.Context

import app.zentalin.common.utils.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class PlayBillingManager(
    private val context: Context,
) {
    /**
     * Completed by the setup listener with true only for an OK response. A deferred completes
     * once, so later complete calls on the same instance are ignored until it is replaced.
     */
    private var connectionEstablished = CompletableDeferred<Boolean>()
    /**
     * Completed by purchasesUpdatedListener. launchBillingFlow swaps in a fresh instance so its
     * await sees that flow's result and not an earlier one.
     */
    private var completablePurchases = CompletableDeferred<PlayBillingPurchaseResult>()

    /**
     * Starts empty and stays empty until loadProducts finds at least one product; the public flow
     * below is read-only.
     */
    private val _productDetails: MutableStateFlow<List<ProductDetails>> = MutableStateFlow(listOf())
    val productDetails: StateFlow<List<ProductDetails>> = _productDetails.asStateFlow()

    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            val result =
                PlayBillingPurchaseResult(
                    billingResult = billingResult,
                    purchases = purchases?.toList() ?: listOf(),
                )
            // If this deferred was already completed and no new flow has replaced it, this update
            // is dropped.
            completablePurchases.complete(result)
        }

    private val billingClient: BillingClient =
        BillingClient
            .newBuilder(context)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases(
                PendingPurchasesParams
                    .newBuilder()
                    .enableOneTimeProducts()
                    .build(),
            ).build()

    /**
     * Returns an empty list for every failure: not connected, not ready, non-OK response, or no
     * details. Callers cannot tell a failure from a query that matched nothing.
     */
    private suspend fun queryProducts(queryParams: List<QueryProductDetailsParams.Product>): List<ProductDetails> {
        val connected = connect()
        if (!connected || !billingClient.isReady) {
            return listOf()
        }
        val queryProductDetailsParams =
            QueryProductDetailsParams
                .newBuilder()
                .setProductList(queryParams.toMutableList())

        val productDetailsResult =
            withContext(Dispatchers.IO) {
                // Uses the suspend extension from the billing KTX library, run on the IO
                // dispatcher.
                billingClient.queryProductDetails(queryProductDetailsParams.build())
            }

        Log.d(productDetailsResult.billingResult.debugMessage)
        if (productDetailsResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            return listOf()
        }

        return if (productDetailsResult.productDetailsList.isNullOrEmpty()) {
            listOf()
        } else {
            // The isNullOrEmpty check above means the list is non-null on this branch.
            productDetailsResult.productDetailsList!!
        }
    }

    /**
     * Turns the callback query into a suspend call. Null means the query failed, and an empty list
     * means it succeeded with no purchases. Each listener path resumes exactly once.
     */
    private suspend fun queryPurchases(type: String): List<Purchase>? =
        withContext(Dispatchers.IO) {
            suspendCoroutine { cont: Continuation<List<Purchase>?> ->
                val queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(type).build()
                billingClient.queryPurchasesAsync(
                    queryPurchasesParams,
                    object : PurchasesResponseListener {
                        override fun onQueryPurchasesResponse(
                            result: BillingResult,
                            purchases: MutableList<Purchase>,
                        ) {
                            // Careful to also parse RC 7, which means "already own this item"
                            if (result.responseCode != BillingClient.BillingResponseCode.OK
                                && result.responseCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
                            ) {
                                cont.resume(null)
                            } else {
                                cont.resume(purchases)
                            }
                        }
                    },
                )
            }
        }

    /**
     * The result of connect is not checked here. Whether the acknowledgement worked is reported
     * only by the returned BillingResult.
     */
    suspend fun acknowledgePurchase(purchaseToken: String): BillingResult {
        connect()

        val acknowledgePurchaseParams =
            AcknowledgePurchaseParams
                .newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
        Log.d("Product acknowledged")
        return billingClient.acknowledgePurchase(acknowledgePurchaseParams)
    }

    /**
     * Returns at once when already connected, joins a setup already in progress, and otherwise
     * starts a new connection and waits for the listener to complete connectionEstablished.
     */
    suspend fun connect(): Boolean {
        if (billingClient.connectionState == BillingClient.ConnectionState.CONNECTED) {
            return true
        } else if (billingClient.connectionState == BillingClient.ConnectionState.CONNECTING) {
            // Wait for already running connectionEstablished then return
            return connectionEstablished.await()
        } else {
            try {
                // startConnection returns before setup ends. The outcome comes through this
                // listener, and the await at the end of the method waits for it.
                billingClient.startConnection(
                    object : BillingClientStateListener {
                        override fun onBillingSetupFinished(billingResult: BillingResult) {
                            Log.d(billingResult.debugMessage)
                            // Setup that finishes with any code other than OK makes every waiting
                            // caller receive false.
                            connectionEstablished.complete(billingResult.responseCode == BillingClient.BillingResponseCode.OK)
                        }

                        override fun onBillingServiceDisconnected() {
                            Log.d("Disconnected from gplay billing")
                            connectionEstablished.complete(false)
                            // After a successful setup, the complete(false) above is ignored
                            // because the deferred already holds true. Replacing the deferred
                            // means the next connect attempt waits on a new setup instead of the
                            // old result.
                            connectionEstablished = CompletableDeferred<Boolean>()
                        }
                    },
                )
            } catch (e: Exception) {
                Log.d("Could not connect to play billing ${e.message}")
                connectionEstablished.complete(false)
                connectionEstablished = CompletableDeferred<Boolean>()
            }
        }
        return connectionEstablished.await()
    }

    /**
     * Returns null when the client is not ready or the product has not been loaded. Otherwise it
     * suspends until Play reports the outcome of this flow.
     */
    suspend fun launchBillingFlow(
        productId: String,
        offerToken: String?,
        activity: Activity,
    ): PlayBillingPurchaseResult? {
        connect()
        if (!billingClient.isReady) {
            return null
        }
        // Looks only in the list published by loadProducts, so calling this before loading
        // succeeds always gives null.
        val productDetails =
            productDetails.value.firstOrNull { it.productId == productId }
                ?: return null

        // RE-instantiate completablePurchases
        completablePurchases = CompletableDeferred<PlayBillingPurchaseResult>()

        val billingFlowParamsBuilder = BillingFlowParams.newBuilder()
        val productDetailsParamsBuilder =
            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
        // The offer token is set only when one is given.
        offerToken?.let { productDetailsParamsBuilder.setOfferToken(it) }

        val billingFlow =
            billingFlowParamsBuilder
                .setProductDetailsParamsList(
                    listOf(
                        productDetailsParamsBuilder.build(),
                    ),
                )
                .build()
        // Launch the billing flow
        billingClient.launchBillingFlow(activity, billingFlow)

        // Resumes when purchasesUpdatedListener completes the deferred created above for this
        // flow.
        val result = completablePurchases.await()
        return result
    }

    /**
     * Queries the two subscriptions and the one-time product separately by type, then publishes
     * them together.
     */
    suspend fun loadProducts(): Result<Unit> {
        val connected = connect()
        if (!connected || !billingClient.isReady) {
            return Result.failure(Exception("Billing client not ready"))
        }
        val subsProductList =
            listOf(
                QueryProductDetailsParams.Product
                    .newBuilder()
                    .setProductId("zentalin_pro_monthly")
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build(),
                QueryProductDetailsParams.Product
                    .newBuilder()
                    .setProductId("zentalin_pro_yearly")
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build(),
            )
        val productsList =
            listOf(
                QueryProductDetailsParams.Product
                    .newBuilder()
                    .setProductId("zentalin_pro")
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build(),
            )

        val subsDetails = queryProducts(subsProductList)
        val productDetails = queryProducts(productsList)
        // The call fails only when both queries are empty. If the subscriptions load but the
        // in-app query returns nothing, the call still succeeds with just the two subscriptions.
        if (subsDetails.isEmpty() && productDetails.isEmpty()) {
            Log.d("BillingClient found no products")
            return Result.failure(Exception("BillingClient found no products"))
        } else {
            // Subscriptions come first, then the one-time product. This replaces the whole list
            // instead of appending to it.
            _productDetails.value =
                buildList {
                    addAll(subsDetails)
                    addAll(productDetails)
                }
            return Result.success(Unit)
        }
    }

    /**
     * Any status other than SUCCESS gives false, including services that are missing or need an
     * update.
     */
    fun playServicesAvailable(): Boolean = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    /**
     * Both the in-app and the subscription queries must succeed. If either returns null, the whole
     * call fails and no partial list is returned.
     */
    suspend fun queryValidPurchaseHistory(): Result<List<Purchase>> {
        if (!connect() || !billingClient.isReady) {
            Log.d("queryValidPurchaseHistory - billingClient not ready")
            return Result.failure(Exception("Billing client not ready"))
        }
        val inAppPurchases =
            queryPurchases(BillingClient.ProductType.INAPP)
                ?: return Result.failure(Exception("Could not load inapp purchases"))
        val subsPurchases =
            queryPurchases(BillingClient.ProductType.SUBS)
                ?: return Result.failure(Exception("Could not load subs"))
        val list =
            buildList {
                // In-app purchases come first, then subscriptions, exactly as queryPurchasesAsync
                // returned them, with no filtering by purchase state.
                addAll(inAppPurchases)
                addAll(subsPurchases)
            }
        return Result.success(list)
    }
}
