package app.zentalin.appconfig.data

import android.content.Context
import app.zentalin.appconfig.data.local.AppConfigLocalDatasource
import app.zentalin.appconfig.data.remote.AppConfigRemoteDatasource
import app.zentalin.appconfig.domain.AdTypes
import app.zentalin.appconfig.domain.AppConfig
import app.zentalin.appconfig.domain.AppConfigRepository
import app.zentalin.db.RealmDatabase
import app.zentalin.db.SyncInfo
import app.zentalin.devtools.DevSettingsPreferences
import app.zentalin.devtools.developerSettingsEnabled
import app.zentalin.devtools.domain.FakeAppConfig
import app.zentalin.model.CalendarDay
import app.zentalin.util.Preferences
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class AppConfigRepositoryImpl(
    private val remoteDatasource: AppConfigRemoteDatasource,
    private val localDatasource: AppConfigLocalDatasource,
    private val prefs: Preferences,
    private val devSettingsPreferences: DevSettingsPreferences,
    private val context: Context,
) : AppConfigRepository {

    /**
     * Emits again whenever the stored file or the fake config changes, so developer overrides
     * apply live.
     */
    override val appConfig: Flow<AppConfig> =
        combine(
            localDatasource.observeAppConfigFile(),
            devSettingsPreferences.fakeAppConfigFlow,
        ) { file, fakeAppConfig ->
            selectConfig(localConfig = file.toDomain(), fakeConfig = fakeAppConfig)
        }

    override suspend fun loadLocalAppConfig() {
        localDatasource.loadAppConfig()
    }

    override suspend fun updateAppConfig(): Result<Unit> {
        // The Realm read runs on the IO dispatcher. userId is null when there is no sync info or
        // no user.
        val userId = withContext(Dispatchers.IO) {
            RealmDatabase(context).getSyncInfo()?.user()?.userId()
        }

        val request = AppConfigRequest(
            country = Locale.getDefault().country,
            didUseCloudSync = prefs.didUseCloudSync,
            usageDays = prefs.usage,
            installDate = CalendarDay(prefs.installDate).toString(),
            appId = prefs.appId,
            userId = userId,
        )
        val result = remoteDatasource.getAppConfig(request)
        // Only a successful fetch overwrites the stored config. On failure the previously stored
        // file stays in effect. A failed fetch or a failed write is passed on to the caller.
        return result.mapCatching { localDatasource.updateAppConfig(it.toDomain().toFile()) }
    }

    // Get app config. Returns the stored config, or the fake config when developer settings are enabled and one is set.
    override fun getAppConfig(): AppConfig =
        selectConfig(
            localConfig = localDatasource.observeAppConfigFile().value.toDomain(),
            fakeConfig = devSettingsPreferences.fakeAppConfig,
        )

    /**
     * Opens the database and reads the current state on every access, without observing changes.
     */
    override val qualifiedForAds: Boolean
        get() = qualifiesForAds(RealmDatabase(context).getSyncInfo(), getAppConfig())

    /**
     * Re-evaluates whenever the sync info or the effective config emits.
     */
    override fun observeQualifiedForAds(): Flow<Boolean> =
        combine(
            RealmDatabase(context).getUserSyncInfoFlow(),
            appConfig,
        ) { syncInfo, appConfig ->
            qualifiesForAds(syncInfo, appConfig)
        }

    /**
     * Returns true if the current user qualifies to see ads, based on the app config and user sign in status.
     */
    private fun qualifiesForAds(
        syncInfo: SyncInfo?,
        appConfig: AppConfig,
    ): Boolean =
        when (appConfig.adTypes) {
            AdTypes.Never -> false
            AdTypes.Always -> true
            // Any non-null sync info counts, whatever user it holds.
            AdTypes.CloudSyncOnly -> syncInfo != null
        }

    private fun selectConfig(
        localConfig: AppConfig,
        fakeConfig: FakeAppConfig,
    ) = if (developerSettingsEnabled())
        /**
         * If developer settings are on but no fake config is set, the stored config still applies.
         */
        fakeConfig.appConfig ?: localConfig
    else
        localConfig
}
