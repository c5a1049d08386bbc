package app.zentalin.purchase.verification.data

/**
 * Shared body for both verification endpoints; orderId may be null.
 */
data class ValidatePurchaseTokenRequest(
    val productId: String,
    val purchaseToken: String,
    val orderId: String?,

    /**
     * used to override an existent linkage to another account. Requires calling the [ProVerificationApi.validateAndLinkPurchaseToken]!
     */
    val overridePurchaseLink: Boolean = false
)
