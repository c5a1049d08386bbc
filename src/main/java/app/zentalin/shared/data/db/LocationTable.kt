/*
 * Immutable record of an address with coordinates and a viewport value.
 */
package app.zentalin.shared.data.db

data class LocationTable(
    val address1: String,
    val address2: String?,
    val longitude: Double,
    val latitude: Double,
    val viewport: Double
) {
    companion object
}
