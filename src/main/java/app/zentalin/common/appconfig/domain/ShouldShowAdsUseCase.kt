/*
 * Decides whether ads are shown: only when the repository reports the user as qualified and pro
 * features are not active. observe streams this decision and get computes it once, and both use
 * the same rule.
 */
package app.zentalin.common.appconfig.domain

import app.zentalin.purchase.verification.domain.ProFeaturesActiveUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

class ShouldShowAdsUseCase(
    private val appConfigRepository: AppConfigRepository,
    private val proFeaturesActive: ProFeaturesActiveUseCase
) {

    /**
     * Emits only after both sources have emitted, then on each change; repeated equal results are
     * dropped.
     */
    fun observe(): Flow<Boolean> {
        return combine(
            appConfigRepository.observeQualifiedForAds(),
            proFeaturesActive.observe()
        ) { qualifiedForAds, proFeaturesActive ->
            showAds(qualifiedForAds, proFeaturesActive)
        }.distinctUntilChanged()
    }

    suspend fun get(): Boolean {
        val qualifiedForAds = appConfigRepository.getQualifiedForAds()
        val proFeaturesActive = this.proFeaturesActive.get()
        return showAds(qualifiedForAds, proFeaturesActive)
    }

    private fun showAds(qualifiedForAds: Boolean, proFeaturesActive: Boolean): Boolean {
        return qualifiedForAds && !proFeaturesActive
    }
}
