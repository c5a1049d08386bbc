/*
 * Single-flag body returned by the hasCloudData endpoint.
 */
package app.zentalin.rest

data class HasCloudDataResponse(
    val hasCloudData: Boolean
)
