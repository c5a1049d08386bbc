/*
 * Checks whether a location has usable coordinates and builds its display text.
 */
package app.zentalin.calendar.domain.models

fun Location?.hasCoordinates(): Boolean {
    // Null, or a zero in either latitude or longitude, gives false.
    return this != null && this.latitude != 0.0 && this.longitude != 0.0
}

fun Location.locationText(): String {
    val address1 = this.address1
    val address2 = this.address2
    return if (address2.isNullOrEmpty()) {
        address1
    } else {
        "$address1, $address2"
    }
}
