/*
 * Keeps a stored "pro" flag in Preferences in step with what the Play Billing client reports for
 * one product id, SKU. Instances come only from the companion, which extends SingletonHolder with
 * the private constructor. Construction builds a BillingClient wired to purchasesUpdatedListener.
 * startBillingConnection marks the object connected and, when setup succeeds, runs queryHistory.
 * queryHistory and the listener send each purchase of SKU to handlePurchase, which acknowledges it
 * if needed, sets the flag and broadcasts; querySkuDetails and buyPro fetch the product's details
 * and open the purchase screen.
 */
package app.zentalin.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.zentalin.Constants
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

class ZentalinProducts private constructor(private val context: Context) {

    /**
     * Assigned in init, so it is set once construction finishes; every billing call in this class
     * goes through it.
     */
    lateinit var billingClient: BillingClient

    /**
     * Set to true in onBillingSetupFinished whatever the response code, and back to false on
     * disconnect. connectAndQueryHistory and querySkuDetails read it to decide whether to start a
     * connection first.
     */
    var connected = false

    companion object : SingletonHolder<ZentalinProducts, Context>(::ZentalinProducts) {
        // Encoded string data, decoded at each use by offset, length and key
        private val ENCODED = shortArrayOf(534, 528, 533, 512, 535, 534, 525, 524, 515, 529, 570, 533, 535, 522, 1936,
            1927, 1947, 1950, 1942, 2010, 2012, 2012, 2012, 2011, 1771, 1783, 1782, 1772, 1723, 1711, 1923, 1928, 1933,
            1933, 1928, 1935, 1926, 1971, 1924, 1938, 1940, 1933, 1941, 1197, 1200, 1742, 1740, 1732, 1729, 1728, 1752,
            1731, 1738, 1739, 1736, 1738, 1791, 1754, 1757, 1740, 1735, 1742, 1756, 1738, 1679, 1757, 1738, 1756, 1754,
            1731, 1755, 1685, 1679, 1058, 1086, 1087, 1061, 1138, 1126, 2450, 2457, 2460, 2460, 2457, 2462, 2455, 2466,
            2453, 2435, 2437, 2460, 2436, 699, 702, 697, 680, 675, 682, 696, 686, 696, 859, 780, 788, 778, 827, 794,
            779, 798, 790, 787, 780, 813, 794, 780, 778, 787, 779, 1943, 2006, 1985, 1985, 2012, 1985, 2046, 2006, 1984,
            1984, 2002, 2004, 2006, 3147, 3084, 3086, 3075, 3075, 3085, 3086, 3084, 3076, 1382, 1389, 1384, 1384, 1389,
            1386, 1379, 1366, 1377, 1399, 1393, 1384, 1392, 1995, 2044, 2044, 2017, 2044, 1966, 2025, 2027, 2042, 2042,
            2023, 2016, 2025, 1966, 2046, 2044, 2017, 2026, 2043, 2029, 2042, 1966, 2026, 2027, 2042, 2031, 2023, 2018,
            2045, 1328, 1298, 1295, 1284, 1301, 1283, 1300, 1370, 1344, 767, 743, 761, 712, 745, 760, 749, 741, 736,
            767, 2256, 2258, 2245, 2264, 2247, 2264, 2245, 2248, 2655, 2632, 2644, 2641, 2649, 2581, 2579, 2579, 2579,
            2580, 2650, 2647, 2627, 2648, 2645, 2654, 2676, 2655, 2650, 2650, 2655, 2648, 2641, 2672, 2650, 2649, 2625,
            2590, 2584, 2584, 2584, 2591, 2920, 2911, 2911, 2882, 2911, 2839, 2829, 1825, 1795, 1822, 1813, 1796, 1810,
            1797, 1867, 1873, 1843, 1816, 1821, 1821, 1816, 1823, 1814, 1873, 1810, 1821, 1816, 1812, 1823, 1797, 1873,
            1823, 1822, 1797, 1873, 1810, 1822, 1823, 1823, 1812, 1810, 1797, 1812, 1813, 1873, 1884, 1873, 1794, 1797,
            1808, 1795, 1797, 1873, 1810, 1822, 1823, 1823, 1812, 1810, 1797, 1816, 1822, 1823, 2034, 2041, 2044, 2044,
            2041, 2046, 2039, 2003, 2044, 2041, 2037, 2046, 2020, 2316, 2313, 2318, 2335, 2324, 2333, 2319, 2329, 2319,
            2345, 2316, 2328, 2333, 2312, 2329, 2328, 2352, 2325, 2319, 2312, 2329, 2322, 2329, 2318, 2986, 2991, 2984,
            3001, 2994, 3003, 2985, 3007, 1564, 1598, 1571, 1576, 1593, 1583, 1592, 1654, 1644, 1572, 1581, 1570, 1576,
            1568, 1577, 1564, 1593, 1598, 1583, 1572, 1581, 1599, 1577, 1644, 1633, 1644, 1596, 1593, 1598, 1583, 1572,
            1581, 1599, 1577, 1576, 2964, 2947, 2975, 2970, 2962, 3038, 3032, 3032, 3032, 3039, 2345, 2315, 2326, 2333,
            2316, 2330, 2317, 2371, 2393, 2321, 2328, 2327, 2333, 2325, 2332, 2345, 2316, 2315, 2330, 2321, 2328, 2314,
            2332, 2393, 2328, 2330, 2322, 2327, 2326, 2318, 2325, 2332, 2333, 2334, 2332, 2333, 2320, 2327, 2334, 2393,
            2313, 2316, 2315, 2330, 2321, 2328, 2314, 2332, 3316, 3298, 3315, 3287, 3314, 3317, 3300, 3311, 3302, 3316,
            3298, 3283, 3304, 3308, 3298, 3305, 3247, 3241, 3241, 3241, 3246, 2828, 2862, 2867, 2872, 2857, 2879, 2856,
            2918, 2940, 2868, 2877, 2866, 2872, 2864, 2873, 2828, 2857, 2862, 2879, 2868, 2877, 2863, 2873, 2940, 2929,
            2940, 2866, 2867, 2856, 2940, 2860, 2857, 2862, 2879, 2868, 2877, 2863, 2873, 2872, 1036, 1035, 1028, 1045,
            1045, 1396, 1398, 1403, 1403, 1397, 1398, 1396, 1404, 3274, 3265, 3283, 3302, 3281, 3277, 3272, 3264, 3265,
            3286, 3212, 3210, 3210, 3210, 3213, 506, 509, 498, 483, 483, 2139, 2068, 2050, 2067, 2122, 2136, 2137, 722,
            669, 651, 666, 707, 721, 720)

        // Encoded string data for the billing connection listener
        private val CONNECTION_ENCODED = shortArrayOf(2492, 2487, 2482, 2482, 2487, 2480, 2489, 2444, 2491, 2477, 2475, 2482, 2474,
            949, 919, 906, 897, 912, 902, 913, 991, 965, 935, 908, 905, 905, 908, 907, 898, 965, 902, 905, 908, 896,
            907, 913, 965, 899, 908, 907, 908, 918, 909, 896, 897, 965, 918, 896, 913, 912, 917, 965, 968, 965, 916,
            912, 896, 919, 924, 965, 909, 908, 918, 913, 906, 919, 924)

        /**
         * Decoded once, when the companion is first initialized. Purchases and SkuDetails are
         * matched against this product id, and querySkuDetails requests it.
         */
        private val SKU = StringDecoder.decode(ENCODED, 0, 14, 613)
    }

    lateinit var purchasesUpdatedListener: PurchasesUpdatedListener

    init {
        // Handles purchase results pushed by the billing client. On OK with a list, only purchases
        // that list SKU are handled, and others are ignored. ITEM_ALREADY_OWNED reloads owned
        // purchases through queryHistory, and any other code changes nothing.
        purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->

            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (purchase in purchases) {
                    if (purchase.skus.contains(SKU)) {
                        handlePurchase(purchase)
                    }
                }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                queryHistory()
            } else {
                billingResult.responseCode
            }
        }
        // The listener must be assigned above this, because setListener reads it here. With
        // pending purchases enabled, handlePurchase can receive purchases whose state is not
        // PURCHASED.
        billingClient = BillingClient.newBuilder(context)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()
    }

    private fun onProPurchased() {
        // The flag is saved before the broadcast, so receivers that read Preferences already see
        // true.
        Preferences.getInstance(context).setPro(true)
        val broadCastIntent = Intent(Constants.NOTIFICATION_PRODUCT_PURCHEASED)
        context.sendBroadcast(broadCastIntent)
    }

    /**
     * Returns null when the purchase screen was launched. Otherwise it returns a decoded prefix
     * followed by the response code and debug message. The outcome of the purchase arrives later
     * through purchasesUpdatedListener, not through this return value.
     */
    fun buyPro(skuDetails: SkuDetails, activity: Activity): String? {
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        val result = billingClient.launchBillingFlow(activity, billingFlowParams)
        return if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            MessageDecoder.decode(ENCODED, 241, 7, 2861) + result.responseCode + " " + result.debugMessage
        } else null
    }

    /**
     * Either path ends in queryHistory: directly when already connected, or from the setup
     * callback once the connection succeeds.
     */
    fun connectAndQueryHistory() {
        if (connected) {
            queryHistory()
        } else {
            Log.d(LabelDecoder.decode(ENCODED, 248, 56, 1905))
            startBillingConnection()
        }
    }

    /**
     * Only the PURCHASED state grants pro. Any other state, such as a pending purchase, clears the
     * flag instead.
     */
    fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

            Log.d(LabelDecoder.decode(ENCODED, 349, 35, 1612))
            // Grant entitlement to the user.

            val consumeParams =
                ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()

            // Acknowledgement is requested only once per purchase. It runs asynchronously, and its
            // callback only logs the result, so onProPurchased below runs without waiting for it.
            if (!purchase.isAcknowledged) {
                Log.d(StringDecoder.decode(ENCODED, 394, 48, 2425))
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                billingClient.acknowledgePurchase(acknowledgePurchaseParams.build()) { billingResult ->
                    Log.d(StringDecoder.decode(ENCODED, 45, 28, 1711) + billingResult.responseCode + " " + billingResult.debugMessage)
                }
            }
            onProPurchased()
        } else {
            // Clearing here means a pending purchase of SKU turns pro off until a later update
            // reports it as PURCHASED.
            Preferences.getInstance(context).setPro(false)
            Log.d(LabelDecoder.decode(ENCODED, 463, 39, 2908))
        }
    }

    /**
     * Reads only the stored flag and makes no billing call, so the value reflects the last
     * handlePurchase or queryHistory result.
     */
    fun hasPro(): Boolean {
        return Preferences.getInstance(context).hasPro()
    }

    fun queryHistory() {
        // The decoded argument is the product type passed to the query. The callback acts only on
        // OK or ITEM_ALREADY_OWNED; for other codes the stored flag stays as it was.
        billingClient.queryPurchasesAsync(StringDecoder.decode(ENCODED, 502, 5, 1125)) { billingResult, mutableList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK || billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // Tracks whether any owned purchase lists SKU, so the flag can be cleared when
                // none does. If two owned purchases list SKU, each one passes through
                // handlePurchase.
                var hasPurchased = false
                for (purchase in mutableList) {
                    if (purchase.skus.contains(SKU)) {
                        handlePurchase(purchase)
                        hasPurchased = true
                    }
                }
                // An empty or unrelated purchase list removes pro. For example, a refunded
                // purchase that no longer appears in the list turns the flag off.
                if (!hasPurchased) {
                    Preferences.getInstance(context).setPro(false)
                }
            }
        }
    }

    /**
     * Requests details for SKU alone. The consumer then receives one of three results: the details
     * with null when a match is found; null with a decoded message when the list is null or empty;
     * or null with null when the list has entries but none equals SKU.
     */
    fun querySkuDetails(consumer: (SkuDetails?, String?) -> Unit) {
        if (!connected) {
            startBillingConnection()
        }
        val purchases: MutableList<String> = ArrayList()
        purchases.add(SKU)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(purchases).setType(LabelDecoder.decode(ENCODED, 530, 5, 403))

        var skuDetails: SkuDetails? = null
        var exceptionString: String? = null
        val skuDetailsResponseListener: SkuDetailsResponseListener =
            SkuDetailsResponseListener { billingResult, skuDetailsList ->
                if (skuDetailsList == null || skuDetailsList.size == 0) {
                    exceptionString = LabelDecoder.decode(ENCODED, 153, 29, 1934)
                    Log.e(TextDecoder.decode(ENCODED, 182, 9, 1376) + exceptionString!!)
                } else {

                    // If more than one entry equals SKU, the last one wins.
                    for (skuDetail in skuDetailsList) {
                        if (skuDetail.sku == SKU) {
                            skuDetails = skuDetail
                        }
                    }
                }
                // Called on every response, including failures, so callers always get exactly one
                // callback per request.
                consumer(skuDetails, exceptionString)
            }
        billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener)
    }

    /**
     * The connection is asynchronous, and both callbacks run later on the client's own schedule.
     */
    fun startBillingConnection() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Set before the response code is checked, so only an OK setup goes on to refresh
                // purchases through queryHistory.
                connected = true
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TextDecoder.decode(CONNECTION_ENCODED, 13, 54, 997))
                    queryHistory()
                }
            }

            override fun onBillingServiceDisconnected() {
                // After this, the next connectAndQueryHistory or querySkuDetails starts a new
                // connection.
                connected = false
            }
        })
    }

}
