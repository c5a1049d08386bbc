/*
 * Decides whether ads appear by combining the repository's ad qualification with pro status,
 * offering both a live flow and a one-off read.
 */
package app.zentalin.appconfig.domain

import app.zentalin.purchases.verification.domain.ProFeaturesActiveUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Check if we should show any ads at all.
 */
class ShouldShowAdsUseCase(
    private val appConfigRepository: AppConfigRepository,
    private val proFeaturesActive: ProFeaturesActiveUseCase
) {
    fun observe(): Flow<Boolean> {
        // Re-emits whenever either source changes; distinctUntilChanged drops repeats, so
        // collectors only see actual flips.
        return combine(
            appConfigRepository.observeQualifiedForAds(),
            proFeaturesActive.observe()
        ) { qualifiedForAds, isPro ->
            showAds(qualifiedForAds, isPro)
        }.distinctUntilChanged()
    }

    fun get(): Boolean {
        return showAds(
            qualifiedForAds = appConfigRepository.qualifiedForAds,
            isPro = proFeaturesActive.get()
        )
    }

    private fun showAds(qualifiedForAds: Boolean, isPro: Boolean): Boolean {
        // A pro user never sees ads, even when qualified.
        return qualifiedForAds && !isPro
    }
}
