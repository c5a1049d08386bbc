/*
 * Converts between the stored file form, the response form and the domain AppConfig; in the file
 * the ad mode is kept as the AdTypes enum name.
 */
package app.zentalin.common.appconfig.data

import app.zentalin.common.appconfig.domain.AdTypes
import app.zentalin.common.appconfig.domain.AppConfig

fun AppConfigFile.toDomain() = AppConfig(
    AdTypes.values().firstOrNull { it.name == ads } ?: AdTypes.Never,
    externalAdsPercentage = externalAdsPercentage,
)

fun AppConfigResponse.toDomain() = AppConfig(
    adTypes = when (this.ads) {
        AdsTypeResponse.Always -> AdTypes.Always
        AdsTypeResponse.Never -> AdTypes.Never
        AdsTypeResponse.CloudSyncActive -> AdTypes.CloudSyncOnly
    },
    externalAdsPercentage = externalAdsPercentage,
)

fun AppConfig.toFile() = AppConfigFile(
    ads = this.adTypes.name,
    externalAdsPercentage = this.externalAdsPercentage,
)
