/*
 * Holds a place as two address lines, the second optional, plus coordinates and a viewport value.
 */
package app.zentalin.shared.domain.models

data class Location (
    val address1: String,
    val address2: String?,
    val longitude: Double,
    val latitude: Double,
    val viewport: Double,
)
