/*
 * Declares the app-config objects a dependency container must supply: one repository plus three
 * use cases for ad SDK setup, ad visibility and external-ad choice.
 */
package app.zentalin.common.appconfig.di

import app.zentalin.common.appconfig.domain.AppConfigRepository
import app.zentalin.common.appconfig.domain.ShouldInitExternalAdsSdkUseCase
import app.zentalin.common.appconfig.domain.ShouldShowAdsUseCase
import app.zentalin.common.appconfig.domain.ShouldShowExternalAdUseCase

interface AppConfigModule {
    val repository: AppConfigRepository
    val shouldInitExternalAdsUseCase: ShouldInitExternalAdsSdkUseCase
    val shouldShowAds: ShouldShowAdsUseCase
    val shouldShowExternalAd: ShouldShowExternalAdUseCase
}
