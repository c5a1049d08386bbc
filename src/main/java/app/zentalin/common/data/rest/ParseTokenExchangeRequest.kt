package app.zentalin.common.data.rest

/**
 * With Gson's default settings a null pushToken is omitted from the body.
 */
data class ParseTokenExchangeRequest(
    val deviceName: String,
    val deviceType: String,
    val locale: String,
    val appVersion: String,
    val pushToken: String?,
    val installAppVersion: String
)
