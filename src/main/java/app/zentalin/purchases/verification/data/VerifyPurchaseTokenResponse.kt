/*
 * Server reply: the token verdict plus an optional linked account.
 */
package app.zentalin.purchases.verification.data

data class VerifyPurchaseTokenResponse(
    val result: TokenValidationResponse,
    val linkedAccount: String?,
)
