package app.zentalin.purchases.verification.di

import app.zentalin.di.AppModule
import app.zentalin.purchases.ProStatusObserver
import app.zentalin.purchases.verification.data.ProVerificationApi
import app.zentalin.purchases.verification.data.ProVerificationRemoteDataSource
import app.zentalin.purchases.verification.data.ProVerificationRepositoryImpl
import app.zentalin.purchases.verification.domain.ProFeaturesActiveUseCase
import app.zentalin.purchases.verification.domain.ProVerificationRepository

class ProVerificationModuleImpl(
    private val appModule: AppModule
) : ProVerificationModule {

    /**
     * Built on first access, so appModule.retrofit is not touched until verification is needed.
     */
    val api: ProVerificationApi by lazy {
        appModule.retrofit.create(ProVerificationApi::class.java)
    }

    val remoteDataSource: ProVerificationRemoteDataSource by lazy {
        ProVerificationRemoteDataSource(api)
    }

    /**
     * Created once and then shared. By default, Kotlin's lazy is synchronized, so concurrent first
     * reads still get a single instance.
     */
    override val repository: ProVerificationRepository by lazy {
        ProVerificationRepositoryImpl(
            apiDataSource = remoteDataSource,
            context = appModule.context,
            playBillingManager = appModule.paywallModule.playBillingManager,
            preferences = appModule.preferences,
            notificationCenter = appModule.notificationCenter,
            scope = appModule.coroutineScope,
        )
    }

    override val proFeaturesActive: ProFeaturesActiveUseCase by lazy {
        ProFeaturesActiveUseCase(
            prefs = appModule.preferences,
            devPrefs = appModule.devSettingsModule.devSettingsPreferences
        )
    }

    /**
     * Reuses this module's proFeaturesActive, so the observer and direct callers evaluate Pro
     * status with the same rules.
     */
    override val proStatusObserver: ProStatusObserver by lazy {
        ProStatusObserver(
            proFeaturesActive = proFeaturesActive,
            preferences = appModule.preferences
        )
    }
}
