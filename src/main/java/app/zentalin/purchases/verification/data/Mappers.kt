/*
 * Converts the server's token validation response into the domain verification result.
 */
package app.zentalin.purchases.verification.data

import app.zentalin.purchases.verification.domain.VerifyPurchaseTokenResult

/**
 * A valid response keeps the linked account, which may be null; an invalid one drops it.
 */
fun VerifyPurchaseTokenResponse.toDomain(): VerifyPurchaseTokenResult {
    return when (result) {
        TokenValidationResponse.Valid -> VerifyPurchaseTokenResult.Valid(linkedAccount = linkedAccount)
        TokenValidationResponse.Invalid -> VerifyPurchaseTokenResult.Invalid
    }
}
