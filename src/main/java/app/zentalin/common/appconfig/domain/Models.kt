/*
 * Fixed demo configs: no ads, ads with external percentage 0, and ads with external percentage 1.
 */
package app.zentalin.common.appconfig.domain

val DemoConfigNoAds = AppConfig(
    adTypes = AdTypes.Never,
    externalAdsPercentage = 0f,
)

val DemoConfigHouseAds = AppConfig(
    adTypes = AdTypes.Always,
    externalAdsPercentage = 0f,
)

val DemoConfigExternalAds = AppConfig(
    adTypes = AdTypes.Always,
    externalAdsPercentage = 1f,
)
