/*
 * Plain value model of a place: two address lines, coordinates and a viewport.
 */
package app.zentalin.event.domain.models

data class Location(
    val address1: String,
    val address2: String?,
    val longitude: Double,
    val latitude: Double,
    val viewport: Double
)
