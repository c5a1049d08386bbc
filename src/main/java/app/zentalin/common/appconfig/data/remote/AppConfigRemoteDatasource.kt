/*
 * Wraps the config API call so thrown errors become a failed Result rather than an exception.
 */
package app.zentalin.common.appconfig.data.remote

import app.zentalin.common.appconfig.data.AppConfigRequest
import app.zentalin.common.appconfig.data.AppConfigResponse
import app.zentalin.common.utils.Log

class AppConfigRemoteDatasource(
    private val api: AppConfigApi,
) {

    suspend fun getAppConfig(request: AppConfigRequest): Result<AppConfigResponse> {
        return try {
            val response = api.getAppConfig(request)
            Result.success(response)
        } catch (e: Exception) {
            // Errors are logged, then handed back as a failure.
            Log.d(e)
            Result.failure(e)
        }
    }
}
