/*
 * Declares suspending Retrofit calls, all marked AuthenticatedRequest, that update or remove a
 * shared calendar through request bodies answered with OkResponse, and fetch a list of
 * OwnerWithSharedCalendarsJson entries.
 */
package app.zentalin.sharing.data.api

import app.zentalin.calendar.data.api.OwnerWithSharedCalendarsJson
import app.zentalin.common.data.rest.AuthenticatedRequest
import app.zentalin.common.data.rest.OkResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Retrofit API client for the shared-calendar endpoints under `/calendars/shared`, `/updateSharedCalendar`,
 * and `/removeSharedCalendar`.
 */
interface SharedCalendarApi {

  @AuthenticatedRequest
  @POST("updateSharedCalendar")
  suspend fun updateSharedCalendar(@Body request: UpdateSharedCalendarRequest): OkResponse

  @AuthenticatedRequest
  @POST("removeSharedCalendar")
  suspend fun removeSharedCalendar(@Body request: RemoveSharedCalendarRequest): OkResponse

  /**
   * Returns the calendar package's JSON type unmapped, so callers handle that data-layer model
   * directly.
   */
  @AuthenticatedRequest
  @GET("calendars/shared")
  suspend fun getSharedCalendars(): List<OwnerWithSharedCalendarsJson>
}
