/*
 * Fixed demo configs: ads never shown, house ads only, or external ads at full percentage.
 */
package app.zentalin.appconfig.domain

val DemoConfigNoAds = AppConfig(adTypes = AdTypes.Never, externalAdsPercentage = 0f)
val DemoConfigHouseAds = AppConfig(adTypes = AdTypes.Always, externalAdsPercentage = 0f)
val DemoConfigExternalAds = AppConfig(adTypes = AdTypes.Always, externalAdsPercentage = 1f)
