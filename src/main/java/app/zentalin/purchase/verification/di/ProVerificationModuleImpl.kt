/*
 * Builds the Pro verification object graph from the app-wide module. Each component is created on
 * first access through a lazy delegate and then reused. The repository given to the lifecycle
 * observer is the same instance exposed as repository, and the status observer shares the exposed
 * proFeaturesActive use case. Preferences, coroutine scope, billing and user services all come
 * from appModule.
 */
package app.zentalin.purchase.verification.di

import app.zentalin.main.di.AppModule
import app.zentalin.purchase.ProStatusObserver
import app.zentalin.purchase.verification.data.ProVerificationApi
import app.zentalin.purchase.verification.data.ProVerificationRemoteDataSource
import app.zentalin.purchase.verification.data.ProVerificationRepositoryImpl
import app.zentalin.purchase.verification.domain.ProFeaturesActiveUseCase
import app.zentalin.purchase.verification.domain.ProVerificationLifecycleObserver
import app.zentalin.purchase.verification.domain.ProVerificationRepository

class ProVerificationModuleImpl(
    private val appModule: AppModule
) : ProVerificationModule {

    val api: ProVerificationApi by lazy {
        // Retrofit generates the API implementation from the interface, using the app's shared
        // Retrofit instance and its configuration.
        appModule.retrofit.create(ProVerificationApi::class.java)
    }

    val remoteDataSource: ProVerificationRemoteDataSource by lazy {
        ProVerificationRemoteDataSource(api)
    }

    override val repository: ProVerificationRepository by lazy {
        // The first read of repository also forces remoteDataSource and api to be built, because
        // each lazy value resolves its dependencies on demand.
        ProVerificationRepositoryImpl(
            remoteDataSource = remoteDataSource,
            playBillingManager = appModule.paywallModule.playBillingManager,
            prefs = appModule.preferences,
            notificationCenter = appModule.notificationCenter,
            appScope = appModule.coroutineScope,
            userRepository = appModule.userModule.userRepository,
        )
    }

    override val proVerificationLifecycleObserver: ProVerificationLifecycleObserver by lazy {
        ProVerificationLifecycleObserver(
            appScope = appModule.coroutineScope,
            proVerificationRepository = repository,
            userRepository = appModule.userModule.userRepository,
            userService = appModule.userModule.userService,
        )
    }

    override val proFeaturesActive: ProFeaturesActiveUseCase by lazy {
        // The use case combines the stored Pro flag with the developer force switch.
        ProFeaturesActiveUseCase(
            prefs = appModule.preferences,
            devPrefs = appModule.devSettingsModule.devSettingsPreferences
        )
    }

    override val proStatusObserver: ProStatusObserver by lazy {
        ProStatusObserver(
            proFeaturesActive = proFeaturesActive,
            prefs = appModule.preferences
        )
    }
}
