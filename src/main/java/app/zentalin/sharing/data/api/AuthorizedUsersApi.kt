package app.zentalin.sharing.data.api

import app.zentalin.common.data.rest.AuthenticatedRequest
import app.zentalin.common.data.rest.OkResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** Retrofit API client for the authorized-user endpoints. */
interface AuthorizedUsersApi {

  @AuthenticatedRequest
  @GET("v2/authorizedUsers")
  suspend fun getAuthorizedUsers(): List<AuthorizedUserResponse>

  @AuthenticatedRequest
  @POST("v2/updateAuthorizedUserPermissions")
  suspend fun updateAuthorizedUserPermissions(
    @Body request: UpdateAuthorizedUserPermissionsRequest,
  ): OkResponse

  /**
   * This path lacks the v2 prefix, and Retrofit resolves both styles against the same base URL.
   */
  @AuthenticatedRequest
  @POST("removeAuthorizedUser")
  suspend fun removeAuthorizedUser(@Body request: RemoveAuthorizedUserRequest): OkResponse

  @AuthenticatedRequest
  @POST("markAuthorizedUsersRead")
  suspend fun markAuthorizedUsersRead(
    @Body request: MarkAuthorizedUsersReadRequest,
  ): OkResponse
}
