/*
 * Holds a place's address lines and map coordinates; the second address line may be null.
 */
package app.zentalin.calendar.domain.models

data class Location(
    val address1: String,
    val address2: String?,
    val longitude: Double,
    val latitude: Double,
    val viewport: Double
)
