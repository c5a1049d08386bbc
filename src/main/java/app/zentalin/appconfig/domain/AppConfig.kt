/*
 * Holds which ad types apply and what share of ads are external.
 */
package app.zentalin.appconfig.domain

data class AppConfig(
    val adTypes: AdTypes,
    val externalAdsPercentage: Float
)
