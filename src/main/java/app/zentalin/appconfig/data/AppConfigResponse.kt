package app.zentalin.appconfig.data

/**
 * ads arrives as one of the serialized strings declared in AdsTypeResponse.
 */
data class AppConfigResponse(
    val ads: AdsTypeResponse,
    val externalAdsPercentage: Float,
)
