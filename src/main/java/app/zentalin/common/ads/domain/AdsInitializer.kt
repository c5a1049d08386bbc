package app.zentalin.common.ads.domain

/**
 * Starts the ad SDKs.
 */
interface AdsInitializer {
    fun initializeAdsSdk()
}
