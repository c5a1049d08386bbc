/*
 * Declares suspending Retrofit calls covering invites from creation through stopping or
 * acceptance. The POSTs send request models as bodies, and only the token lookup goes out without
 * the AuthenticatedRequest marker.
 */
package app.zentalin.sharing.data.api

import app.zentalin.common.data.rest.AuthenticatedRequest
import app.zentalin.common.data.rest.OkResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** Retrofit API client for the invite endpoints. */
interface InvitesApi {

  @AuthenticatedRequest
  @POST("v2/createInvite")
  suspend fun createInvite(@Body request: CreateInviteRequest): CreateInviteResponse

  @AuthenticatedRequest
  @GET("v2/activeInvites")
  suspend fun getActiveInvites(): List<ActiveInviteResponse>

  @AuthenticatedRequest
  @POST("stopInvite")
  suspend fun stopInvite(@Body request: StopInviteRequest): OkResponse

  /** Sent without [AuthenticatedRequest]. */
  @GET("inviteDetails/{token}")
  suspend fun getInviteDetails(@Path("token") token: String): GetInviteDetailsResponse

  @AuthenticatedRequest
  @POST("acceptInvite")
  suspend fun acceptInvite(@Body request: AcceptInviteRequest): AcceptInviteResponse
}
