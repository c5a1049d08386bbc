package app.zentalin.appconfig.di

import app.zentalin.appconfig.domain.AppConfigRepository
import app.zentalin.appconfig.domain.ShouldInitExternalAdsSdkUseCase
import app.zentalin.appconfig.domain.ShouldShowAdsUseCase
import app.zentalin.appconfig.domain.ShouldShowExternalAdUseCase

/**
 * Entry point for app config: the repository plus the ad decision use cases built on it.
 */
interface AppConfigModule {
    val repository: AppConfigRepository
    val shouldInitExternalAdsUseCase: ShouldInitExternalAdsSdkUseCase
    val shouldShowAds: ShouldShowAdsUseCase
    val shouldShowExternalAd: ShouldShowExternalAdUseCase
}
