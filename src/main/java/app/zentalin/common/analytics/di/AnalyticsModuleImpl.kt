/*
 * Supplies one AnalyticsManager, built on first access from the app module's context, preferences
 * and pro-feature check, and reused for every later read.
 */
package app.zentalin.common.analytics.di

import app.zentalin.common.analytics.domain.AnalyticsManager
import app.zentalin.main.di.AppModule

class AnalyticsModuleImpl(private val appModule: AppModule) :
    AnalyticsModule {

    override val analyticsManager: AnalyticsManager by lazy {
        AnalyticsManager(
            context = appModule.context,
            prefs = appModule.preferences,
            proFeaturesActive = appModule.proVerificationModule.proFeaturesActive
        )
    }

}
