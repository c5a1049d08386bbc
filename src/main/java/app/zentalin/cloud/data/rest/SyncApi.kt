/*
 * Declares the Retrofit endpoints for cloud sync. sync and crud rely on the AuthenticatedRequest
 * marker for credentials, while the cloud-data check and delete pass the authorization, user id
 * and device id as explicit headers.
 */
package app.zentalin.cloud.data.rest

import app.zentalin.common.data.rest.AuthenticatedRequest
import app.zentalin.common.data.rest.CheckCloudDataResponse
import app.zentalin.common.data.rest.CrudRequest
import app.zentalin.common.data.rest.CrudResponse
import app.zentalin.common.data.rest.OkResponse
import app.zentalin.common.data.rest.SyncRequest
import app.zentalin.common.data.rest.SyncResponse

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface SyncApi {

    /**
     * When isSelected is null, Retrofit leaves out the X-IS-SELECTED header; otherwise the header
     * is sent as true or false.
     */
    @AuthenticatedRequest
    @POST("v2/sync")
    suspend fun sync(
        @Body syncRequest: SyncRequest,
        @Header("X-IS-SELECTED") isSelected: Boolean? = null,
    ): SyncResponse

    /**
     * merge follows the same rule for the X-MERGE header, so leaving it at its default sends no
     * merge header.
     */
    @AuthenticatedRequest
    @POST("v3/crud")
    suspend fun crud(
        @Body crudRequest: CrudRequest,
        @Header("X-MERGE") merge: Boolean? = null,
    ): CrudResponse

    @POST("checkCloudData")
    suspend fun checkCloudData(
        @Header("Authorization") authorization: String,
        @Header("X-User-Id") userId: String,
        @Header("X-Device-Id") deviceId: String,
    ): CheckCloudDataResponse

    @POST("deleteCloudData")
    suspend fun deleteCloudData(
        @Header("Authorization") authorization: String,
        @Header("X-User-Id") userId: String,
        @Header("X-Device-Id") deviceId: String,
    ): OkResponse

}
