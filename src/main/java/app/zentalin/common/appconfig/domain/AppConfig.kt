/*
 * Pairs an ad-type setting with an external-ads percentage held as a float.
 */
package app.zentalin.common.appconfig.domain

data class AppConfig(
    val adTypes: AdTypes,
    val externalAdsPercentage: Float,
)
