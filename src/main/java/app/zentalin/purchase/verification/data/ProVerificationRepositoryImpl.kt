package app.zentalin.purchase.verification.data

/**
 * valid product ids
 */
val ValidProductIds = listOf(
    "zentalin_pro_yearly",
    "zentalin_pro_monthly",
    "zentalin_pro"
)
