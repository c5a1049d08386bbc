/*
 * Sealed outcomes of a token check, so the mapper's when needs no else; Valid may carry a linked
 * account, null by default.
 */
package app.zentalin.purchase.verification.domain

public sealed interface VerifyPurchaseTokenResult {

    data class Valid(
        val linkedAccount: String? = null,
    ) : VerifyPurchaseTokenResult

    data object Invalid : VerifyPurchaseTokenResult
}
