/*
 * Request body for both endpoints; overridePurchaseLink defaults to false.
 */
package app.zentalin.purchases.verification.data

data class ValidatePurchaseTokenRequest(
    val productId: String,
    val purchaseToken: String,
    val orderId: String?,
    val overridePurchaseLink: Boolean = false,
)
