/*
 * Supplies onboarding dependencies, drawing each one from the shared AppModule.
 */
package app.zentalin.onboarding.di

import app.zentalin.main.di.AppModule
import app.zentalin.onboarding.domain.ConfigureAppUseCase

class OnboardingModuleImpl(private val appModule: AppModule) : OnboardingModule {
    /**
     * Created on first access and then reused, so every caller shares one instance and its
     * single-run flag.
     */
    override val configureAppUseCase by lazy {
        ConfigureAppUseCase(
            appModule.coroutineScope,
            appModule.reportModule.reportRepository,
            appModule.reportModule.reportUtil,
            appModule.preferences,
            appModule.analyticsModule.analyticsManager
        )
    }
}
