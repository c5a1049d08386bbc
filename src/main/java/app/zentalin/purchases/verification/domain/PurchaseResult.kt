package app.zentalin.purchases.verification.domain

/**
 * toPurchaseResult never produces Pending. It only yields Success or VerifyTokenFailed.
 */
enum class PurchaseResult {
    /** The purchase was verified successfully. */
    Success,

    /** The process of verifying the purchase token failed. */
    VerifyTokenFailed,

    /** The payment is in the PENDING state, waiting for the payment to clear. */
    Pending,
}
