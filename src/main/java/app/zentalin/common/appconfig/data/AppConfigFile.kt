/*
 * Stored config; defaults are no ads and a zero external-ads share.
 */
package app.zentalin.common.appconfig.data

data class AppConfigFile(
    val ads: String = "Never",
    val externalAdsPercentage: Float = 0f
)
