/*
 * Pairs a billing client result with the purchases it returned.
 */
package app.zentalin.purchase.playbilling

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

data class PlayBillingPurchaseResult(
    val billingResult: BillingResult,
    val purchases: List<Purchase>
)
