package app.zentalin.appconfig.domain

import kotlinx.coroutines.flow.first

/**
 * Check if the External Ads SDKs need to be initialized.
 * This is the case, when the percentage of free users to see a third party ad is > 0
 * and we should show free ads at all based on the config.
 */
class ShouldInitExternalAdsSdkUseCase(
    private val appConfigRepository: AppConfigRepository
) {
    suspend operator fun invoke(): Boolean {
        // Suspends until the flow emits a config, then uses only that first value.
        val config = appConfigRepository.appConfig.first()
        // Both checks are needed: Never blocks ads at any percentage, and 0 means no external ads.
        return if (config.externalAdsPercentage > 0 && config.adTypes != AdTypes.Never) {
            true
        } else false
    }
}
