package app.zentalin.purchases.verification.data

/**
 * The yearly and monthly ids plus the unsuffixed one, matched as exact strings.
 */
val ValidProductIds = listOf(
    "zentalin_pro_yearly",
    "zentalin_pro_monthly",
    "zentalin_pro",
)
