package app.zentalin.common.appconfig.data

data class AppConfigResponse(
    val ads: AdsTypeResponse,
    val externalAdsPercentage: Float,
)
