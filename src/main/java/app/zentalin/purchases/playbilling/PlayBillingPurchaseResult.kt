/*
 * Pairs a Play Billing result with its purchases, which may contain null entries.
 */
package app.zentalin.purchases.playbilling

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

data class PlayBillingPurchaseResult(
    val billingResult: BillingResult,
    val purchases: List<Purchase?>
)
