/*
 * Exposes the config as a value and a flow, with a local load and an update returning Result.
 */
package app.zentalin.common.appconfig.domain

import kotlinx.coroutines.flow.Flow

interface AppConfigRepository {
    suspend fun getQualifiedForAds(): Boolean
    val appConfig: AppConfig
    val appConfigFlow: Flow<AppConfig>

    suspend fun loadLocalAppConfig()
    suspend fun updateAppConfig(): Result<Unit>
    fun observeQualifiedForAds(): Flow<Boolean>
}
