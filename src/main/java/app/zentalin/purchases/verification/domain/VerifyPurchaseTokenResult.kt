package app.zentalin.purchases.verification.domain

/**
 * Sealed, so the exhaustive when in toPurchaseResult must gain a branch for any new case.
 */
sealed interface VerifyPurchaseTokenResult {

    /**
     * The token is valid.
     * @param linkedAccount The account identifier, if the purchase was linked to an account.
     */
    data class Valid(val linkedAccount: String? = null) : VerifyPurchaseTokenResult

    /** The token is invalid. */
    data object Invalid : VerifyPurchaseTokenResult
}
