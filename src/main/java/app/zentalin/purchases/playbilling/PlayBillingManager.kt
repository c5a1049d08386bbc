/*
 * Wraps the Google Play Billing client so callers can connect, load the app's product details,
 * start a purchase and wait for its outcome, list owned purchases and acknowledge them. Nearly
 * every public operation first calls connect, which shares one deferred connection result among
 * concurrent callers. launchBillingFlow only finds products that loadProducts has already
 * published into productDetails. The purchase result travels from the client's purchases listener
 * into a deferred that launchBillingFlow awaits.
 */
package app.zentalin.purchases.playbilling

import android.app.Activity
import android.content.Context
import app.zentalin.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PlayBillingManager(private val context: Context) {

    private val _productDetails = MutableStateFlow<List<ProductDetails>>(listOf())
    val productDetails: StateFlow<List<ProductDetails>> = _productDetails.asStateFlow()
    /**
     * Completed with the setup outcome; replaced with a fresh instance after a disconnect or a
     * failed startConnection, so the next connect waits on a new result.
     */
    private var connectionEstablished = CompletableDeferred<Boolean>()

    /**
     * The listener completes whichever instance is current; completing an already completed
     * deferred has no effect, so only the first result per instance is kept.
     */
    private var completablePurchases = CompletableDeferred<PlayBillingPurchaseResult>()

    /**
     * A null purchases list from the listener becomes an empty list, so the result always carries
     * a non-null list.
     */
    internal val billingClient = BillingClient.newBuilder(context)
        .setListener { billingResult, purchases ->
            completablePurchases.complete(
                PlayBillingPurchaseResult(
                    billingResult,
                    purchases?.toList().orEmpty()
                )
            )
        }
        .enablePendingPurchases(
            PendingPurchasesParams
                .newBuilder()
                .enableOneTimeProducts()
                .build()
        )
        .build()

    /**
     * True only when Play services report SUCCESS; any other status, such as missing or out of
     * date, gives false.
     */
    fun playServicesAvailable(): Boolean {
        return GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    suspend fun launchBillingFlow(
        productId: String?,
        offerToken: String?,
        activity: Activity?
    ): PlayBillingPurchaseResult? {
        connect()
        // Returns null without launching when the client is not ready, or when productId matches
        // nothing in the loaded list, for example before loadProducts has succeeded or when
        // productId is null.
        if (!billingClient.isReady) return null
        val product = productDetails.value.firstOrNull { it.productId == productId } ?: return null
        // A new deferred is set before launching so that await below cannot return the result of
        // an earlier flow.
        completablePurchases = CompletableDeferred()
        val flow = BillingFlowParams.newBuilder().apply {
            setProductDetailsParamsList(
                listOf(BillingFlowParams.ProductDetailsParams.newBuilder().apply {
                    setProductDetails(product)
                    // The offer token is set only when one is given.
                    offerToken?.let { setOfferToken(it) }
                }.build())
            )
        }.build()
        // The value returned by this call is not used; the outcome is read from the purchases
        // listener through completablePurchases.
        billingClient.launchBillingFlow(activity, flow)
        return completablePurchases.await()
    }

    suspend fun loadProducts(): Result<Unit> {
        if (!connect() || !billingClient.isReady) return Result.failure(Exception("Billing client not ready"))
        // Subscriptions and the one-time product are queried in separate calls, each with its own
        // product type.
        val subscriptions = queryProducts(
            listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("zentalin_pro_monthly")
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build(),
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("zentalin_pro_yearly")
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build(),
            )
        )

        val lifetime = queryProducts(
            listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("zentalin_pro")
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            )
        )

        // One non-empty list is enough: two subscriptions and no lifetime product publishes a list
        // of two. When both are empty, the previously published list stays unchanged.
        if (subscriptions.isNotEmpty() || lifetime.isNotEmpty()) {
            _productDetails.value = subscriptions + lifetime
        } else {
            val message = "BillingClient found no products"
            Log.d(message)
            return Result.failure(Exception(message))
        }
        return Result.success(Unit)
    }

    suspend fun connect(): Boolean {
        val connected = when {
            billingClient.connectionState == BillingClient.ConnectionState.CONNECTED -> true
            // While a connection is in progress, this waits for the same deferred that the setup
            // callback will complete.
            billingClient.connectionState == BillingClient.ConnectionState.CONNECTING -> connectionEstablished.await()
            else -> {
                try {
                    billingClient.startConnection(object : BillingClientStateListener {
                        override fun onBillingSetupFinished(billingResult: BillingResult) {
                            Log.d(billingResult.debugMessage)
                            // Waiters receive true only for an OK response code; any other code
                            // gives false.
                            connectionEstablished.complete(billingResult.responseCode == BillingClient.BillingResponseCode.OK)
                        }

                        override fun onBillingServiceDisconnected() {
                            Log.d("Disconnected from gplay billing")
                            connectionEstablished.complete(false)
                            // Waiters get false first, then a new deferred is installed so the
                            // next connect awaits a fresh setup result.
                            connectionEstablished = CompletableDeferred()
                        }
                    })
                } catch (e: Exception) {
                    Log.d("Could not connect to play billing ${e.message}")
                    connectionEstablished.complete(false)
                    connectionEstablished = CompletableDeferred()
                }
                // Suspends until the setup callback, a disconnect or the catch block above
                // supplies a result.
                connectionEstablished.await()
            }
        }
        return connected
    }

    /**
     * Fails as a whole if either product type cannot be queried; otherwise returns in-app
     * purchases followed by subscriptions.
     */
    suspend fun queryValidPurchaseHistory(): Result<List<Purchase>> {
        if (!connect() || !billingClient.isReady) {
            Log.d("queryValidPurchaseHistory - billingClient not ready")
            return Result.failure(Exception("Billing client not ready"))
        }
        val inappPurchases =
            queryPurchases(BillingClient.ProductType.INAPP) ?: return Result.failure(
                Exception(
                    "Could not load inapp purchases"
                )
            )
        val subsPurchases =
            queryPurchases(BillingClient.ProductType.SUBS) ?: return Result.failure(Exception("Could not load subs"))
        val validPurchases = inappPurchases + subsPurchases
        return Result.success(validPurchases)
    }

    /**
     * Returns null when the response code is neither OK nor ITEM_ALREADY_OWNED, and otherwise
     * returns the purchase list the client reported.
     */
    private suspend fun queryPurchases(type: String): List<Purchase>? {
        return withContext(Dispatchers.IO) {
            suspendCoroutine { continuation ->
                billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(type).build()
                ) { billingResult, purchases ->
                    if (billingResult.responseCode != BillingClient.BillingResponseCode.OK && billingResult.responseCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        continuation.resume(null)
                    } else {
                        continuation.resume(purchases)
                    }
                }
            }
        }
    }

    /**
     * An empty list stands for every failure here: not connected, a non-OK response, or no details
     * returned, so callers cannot tell these cases apart.
     */
    private suspend fun queryProducts(productList: List<QueryProductDetailsParams.Product>): List<ProductDetails> {
        if (!connect() || !billingClient.isReady) return emptyList()
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList.toMutableList())
        val productDetailsResponse = withContext(Dispatchers.IO) {
            billingClient.queryProductDetails(queryProductDetailsParams.build())
        }
        Log.d(productDetailsResponse.billingResult.debugMessage)
        if (productDetailsResponse.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            return emptyList()
        }
        val productDetailsList = productDetailsResponse.productDetailsList
        return if (productDetailsList.isNullOrEmpty()) emptyList() else productDetailsList
    }

    /**
     * The result of connect is not checked; the BillingResult returned by the client is passed
     * back for the caller to inspect.
     */
    suspend fun acknowledgePurchase(purchaseToken: String?): BillingResult {
        connect()
        return AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
            .let {
                Log.d("Product acknowledged")
                billingClient.acknowledgePurchase(it)
            }
    }
}
