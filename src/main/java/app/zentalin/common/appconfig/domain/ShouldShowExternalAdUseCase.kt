package app.zentalin.common.appconfig.domain

import kotlin.random.Random

/**
 * Randomly select if we should show an ad from 3rd party (external) ad networks.
 * @see AppConfig#externalAdsPercentage Percentage configuration in the AppConfig.
 */
class ShouldShowExternalAdUseCase(
    private val appConfigRepository: AppConfigRepository
) {
    operator fun invoke(): Boolean {
        // nextFloat() is in [0, 1), so 0.3 gives about 30% external ads, 0 none, 1 all.
        return Random.nextFloat() < appConfigRepository.appConfig.externalAdsPercentage
    }
}
