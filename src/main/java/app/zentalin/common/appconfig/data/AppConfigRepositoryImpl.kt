/*
 * Keeps the app config in a local store, refreshes it from a remote service, and decides whether
 * ads apply to the current user. updateAppConfig sends device and usage details, converts the
 * response to the stored file shape and writes it. Readers see the stored config through appConfig
 * or appConfigFlow, and both pass it through selectConfig, so a developer fake config can replace
 * it.
 */
package app.zentalin.common.appconfig.data

import app.zentalin.common.appconfig.data.local.AppConfigLocalDatasource
import app.zentalin.common.appconfig.data.remote.AppConfigRemoteDatasource
import app.zentalin.common.appconfig.domain.AdTypes
import app.zentalin.common.appconfig.domain.AppConfig
import app.zentalin.common.appconfig.domain.AppConfigRepository
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.Preferences
import app.zentalin.devtools.DevSettingsPreferences
import app.zentalin.devtools.developerSettingsEnabled
import app.zentalin.devtools.domain.FakeAppConfig
import app.zentalin.user.domain.UserRepository
import app.zentalin.user.domain.models.User
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class AppConfigRepositoryImpl(
    private val remoteDatasource: AppConfigRemoteDatasource,
    private val localDatasource: AppConfigLocalDatasource,
    private val prefs: Preferences,
    private val devSettingsPreferences: DevSettingsPreferences,
    private val userRepository: UserRepository,
) : AppConfigRepository {

    override suspend fun loadLocalAppConfig() = localDatasource.loadAppConfig()

    override suspend fun updateAppConfig(): Result<Unit> {
        val userId = userRepository.getUserId()
        // The install date is sent as the CalendarDay string, and appVersion is a fixed literal.
        val request = AppConfigRequest(
            country = Locale.getDefault().country,
            didUseCloudSync = prefs.didUseCloudSync,
            usageDays = prefs.usage,
            installDate = CalendarDay(prefs.getInstallDate()).toString(),
            appId = prefs.appId,
            userId = userId,
            appVersion = 26312,
        )
        // On a remote failure the error is returned unchanged and the local file is not written;
        // only a successful fetch leads to a write.
        remoteDatasource.getAppConfig(request).fold(
            onSuccess = { response: AppConfigResponse ->
                // A failed write of the fetched config is returned as a failure too.
                return runCatching { localDatasource.updateAppConfig(response.toDomain().toFile()) }
            },
            onFailure = { error: Throwable ->
                return Result.failure(error)
            }
        )
    }

    override val appConfig: AppConfig get() {
        // Reads the current value at once, so the result is whatever the local store last held,
        // not a fresh fetch.
        val config = localDatasource.observeAppConfigFile().value
        return selectConfig(config.toDomain(), devSettingsPreferences.fakeAppConfig)
    }

    override suspend fun getQualifiedForAds(): Boolean {
        // Unlike observeQualifiedForAds, this gives a one-time answer from a single user read and
        // a single config read.
        val user = userRepository.getUser()
        val appConfig = appConfig
        return qualifiesForAds(user, appConfig)
    }

    /**
     * Evaluates again whenever the user or the effective config emits; under CloudSyncOnly, for
     * example, the result goes from false to true once a non-null user is emitted.
     */
    override fun observeQualifiedForAds() = combine(
        userRepository.observeUser(),
        appConfigFlow
    ) { user: User?, appConfig: AppConfig ->
        qualifiesForAds(user, appConfig)
    }

    /**
     * Reacts both to the stored file and to the developer fake config, so changing the fake config
     * emits again without touching the stored file.
     */
    override val appConfigFlow: Flow<AppConfig> = combine(
        localDatasource.observeAppConfigFile(),
        devSettingsPreferences.fakeAppConfigFlow
    ) { config: AppConfigFile, fakeConfig: FakeAppConfig ->
        selectConfig(config.toDomain(), fakeConfig)
    }

    /**
     * Only CloudSyncOnly depends on the user, and any non-null user qualifies under it.
     */
    private fun qualifiesForAds(user: User?, appConfig: AppConfig) = when (appConfig.adTypes) {
        AdTypes.Always -> true
        AdTypes.Never -> false
        AdTypes.CloudSyncOnly -> user != null
    }

    // With developer settings enabled, a fake config takes precedence over the stored one
    private fun selectConfig(config: AppConfig, fakeConfig: FakeAppConfig) =
        (if (developerSettingsEnabled()) fakeConfig.appConfig else null) ?: config
}
