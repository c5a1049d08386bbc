/*
 * Wires the app-config feature from shared app-level dependencies: a Retrofit-created API feeds a
 * remote datasource, which together with a local datasource, preferences, dev settings and the
 * user repository builds one repository. The three ad use cases all read from that repository.
 * Every member is lazy, so nothing is built until first read, and each instance is then reused.
 */
package app.zentalin.common.appconfig.di

import app.zentalin.common.appconfig.data.AppConfigRepositoryImpl
import app.zentalin.common.appconfig.data.local.AppConfigLocalDatasource
import app.zentalin.common.appconfig.data.remote.AppConfigApi
import app.zentalin.common.appconfig.data.remote.AppConfigRemoteDatasource
import app.zentalin.common.appconfig.domain.AppConfigRepository
import app.zentalin.common.appconfig.domain.ShouldInitExternalAdsSdkUseCase
import app.zentalin.common.appconfig.domain.ShouldShowAdsUseCase
import app.zentalin.common.appconfig.domain.ShouldShowExternalAdUseCase
import app.zentalin.main.di.AppModule

class AppConfigModuleImpl(private val appModule: AppModule) : AppConfigModule {

    /**
     * Not an override; it is created from the shared Retrofit instance the first time the
     * repository is built.
     */
    val api: AppConfigApi by lazy {
        appModule.retrofit.create(AppConfigApi::class.java)
    }

    override val repository: AppConfigRepository by lazy {
        AppConfigRepositoryImpl(
            AppConfigRemoteDatasource(api),
            AppConfigLocalDatasource(appModule.context, appModule.gson),
            appModule.preferences,
            appModule.devSettingsModule.devSettingsPreferences,
            appModule.userModule.userRepository
        )
    }

    override val shouldShowAds: ShouldShowAdsUseCase by lazy {
        ShouldShowAdsUseCase(repository, appModule.proVerificationModule.proFeaturesActive)
    }

    override val shouldInitExternalAdsUseCase: ShouldInitExternalAdsSdkUseCase by lazy {
        ShouldInitExternalAdsSdkUseCase(repository)
    }

    override val shouldShowExternalAd: ShouldShowExternalAdUseCase by lazy {
        ShouldShowExternalAdUseCase(repository)
    }
}
