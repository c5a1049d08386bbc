/*
 * Converts fetched responses to the domain AppConfig, and converts between AppConfig and its
 * stored file form, where the ad type is kept as the AdTypes enum name.
 */
package app.zentalin.appconfig.data

import app.zentalin.appconfig.domain.AdTypes
import app.zentalin.appconfig.domain.AppConfig

fun AppConfigResponse.toDomain() : AppConfig =
    AppConfig(
        adTypes = when (ads) {
            AdsTypeResponse.Always -> AdTypes.Always
            AdsTypeResponse.Never -> AdTypes.Never
            AdsTypeResponse.CloudSyncActive -> AdTypes.CloudSyncOnly
        },
        externalAdsPercentage = externalAdsPercentage
    )

fun AppConfig.toFile() : AppConfigFile =
    AppConfigFile(
        ads = adTypes.name,
        externalAdsPercentage = externalAdsPercentage
    )

fun AppConfigFile.toDomain() : AppConfig =
    AppConfig(
        adTypes = AdTypes.entries.firstOrNull { it.name == this.ads } ?: AdTypes.Never,
        externalAdsPercentage = externalAdsPercentage
    )
