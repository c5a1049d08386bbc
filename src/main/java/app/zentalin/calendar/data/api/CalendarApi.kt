/*
 * Declares a Retrofit endpoint that fetches the calendar list through an authenticated GET.
 */
package app.zentalin.calendar.data.api

import app.zentalin.common.data.rest.AuthenticatedRequest

import retrofit2.http.GET

interface CalendarApi {
    @AuthenticatedRequest
    @GET("calendars")
    suspend fun getCalendars(): List<CalendarJson>
}
