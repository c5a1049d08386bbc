/*
 * Retrofit interface that posts an AppConfigRequest as the request body and suspends until the
 * AppConfigResponse is parsed.
 */
package app.zentalin.common.appconfig.data.remote

import app.zentalin.common.appconfig.data.AppConfigRequest
import app.zentalin.common.appconfig.data.AppConfigResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface AppConfigApi {
    /**
     * The relative path is resolved against the base URL of the Retrofit instance that creates
     * this interface.
     */
    @POST("appConfig")
    suspend fun getAppConfig(
        @Body request: AppConfigRequest
    ): AppConfigResponse
}
