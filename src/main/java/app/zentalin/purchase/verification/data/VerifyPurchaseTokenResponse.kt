package app.zentalin.purchase.verification.data

/**
 * Body of both endpoints; linkedAccount survives mapping only when valid.
 */
data class VerifyPurchaseTokenResponse(
    val result: TokenValidationResponse,

    /**
     * the account this purchase is currently linked to, if any
     */
    val linkedAccount: String?
)
