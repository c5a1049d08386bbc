/*
 * Reports whether to initialise the external ads SDK: the first emitted config needs a positive
 * percentage and ad types other than Never.
 */
package app.zentalin.common.appconfig.domain

import kotlinx.coroutines.flow.first

class ShouldInitExternalAdsSdkUseCase(
    private val appConfigRepository: AppConfigRepository
) {
    suspend operator fun invoke(): Boolean {
        val appConfig = appConfigRepository.appConfigFlow.first()
        return appConfig.externalAdsPercentage > 0f
                && appConfig.adTypes != AdTypes.Never
    }
}
