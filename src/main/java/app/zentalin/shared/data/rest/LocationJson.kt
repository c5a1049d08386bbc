/*
 * REST shape of a location; only the second address line is nullable.
 */
package app.zentalin.shared.data.rest

data class LocationJson(
    val addr1: String,
    val addr2: String?,
    val lon: Double,
    val lat: Double,
    val vport: Double
)
