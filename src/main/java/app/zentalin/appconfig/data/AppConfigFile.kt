/*
 * Stored config shape; ads holds an AdTypes name, and defaults disable ads.
 */
package app.zentalin.appconfig.data

data class AppConfigFile(
    val ads: String = "Never",
    val externalAdsPercentage: Float = 0f,
)
