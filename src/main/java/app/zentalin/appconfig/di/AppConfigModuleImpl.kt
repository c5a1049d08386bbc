/*
 * Builds the app-config dependencies lazily from the shared AppModule: a Retrofit API, then one
 * repository wired to remote and local datasources, preferences and dev settings, then three use
 * cases that all read that same repository instance.
 */
package app.zentalin.appconfig.di

import app.zentalin.appconfig.data.AppConfigRepositoryImpl
import app.zentalin.appconfig.data.local.AppConfigLocalDatasource
import app.zentalin.appconfig.data.remote.AppConfigApi
import app.zentalin.appconfig.data.remote.AppConfigRemoteDatasource
import app.zentalin.appconfig.domain.AppConfigRepository
import app.zentalin.appconfig.domain.ShouldInitExternalAdsSdkUseCase
import app.zentalin.appconfig.domain.ShouldShowAdsUseCase
import app.zentalin.appconfig.domain.ShouldShowExternalAdUseCase
import app.zentalin.di.AppModule

class AppConfigModuleImpl(
    private val appModule: AppModule
) : AppConfigModule {

    /**
     * Public but not declared by AppConfigModule; the remote datasource inside the repository
     * wraps this same instance.
     */
    val api by lazy {
        appModule.retrofit.create(AppConfigApi::class.java)
    }

    override val repository: AppConfigRepository by lazy {
        AppConfigRepositoryImpl(
            AppConfigRemoteDatasource(api),
            AppConfigLocalDatasource(appModule.context, appModule.gson),
            appModule.preferences,
            appModule.devSettingsModule.devSettingsPreferences,
            appModule.context
        )
    }

    override val shouldInitExternalAdsUseCase: ShouldInitExternalAdsSdkUseCase by lazy {
        ShouldInitExternalAdsSdkUseCase(repository)
    }

    override val shouldShowAds: ShouldShowAdsUseCase by lazy {
        // First access also pulls in the pro verification module's use case.
        ShouldShowAdsUseCase(repository, appModule.proVerificationModule.proFeaturesActive)
    }

    override val shouldShowExternalAd: ShouldShowExternalAdUseCase by lazy {
        ShouldShowExternalAdUseCase(repository)
    }
}
