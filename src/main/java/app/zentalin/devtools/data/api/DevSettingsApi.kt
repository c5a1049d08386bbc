/*
 * Retrofit endpoint that fetches the timeout utility response as an untyped map.
 */
package app.zentalin.devtools.data.api

import retrofit2.http.GET

interface DevSettingsApi {

    @GET("utils/timeout")
    suspend fun timeout(): Map<String, Any>
}
