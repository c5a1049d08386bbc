/*
 * Extension helpers on Location that check for usable coordinates and build a one-line address.
 */
package app.zentalin.shared.domain.models

fun Location?.hasCoordinates(): Boolean {
    if (this == null) return false
    // A zero on either axis counts as missing, so equator or prime-meridian points also return
    // false.
    return latitude != 0.0 && longitude != 0.0
}

fun Location.locationText(): String {
    var locationText = address1
    // address2 is appended only when non-empty, e.g. "1 Main St, Apt 4".
    if (!address2.isNullOrEmpty()) {
        locationText += ", $address2"
    }
    return locationText
}
