/*
 * Location helpers: a coordinates check, where exactly 0.0 on either axis counts as unset, and
 * address text joined for display.
 */
package app.zentalin.event.domain.models

fun hasCoordinates(location: Location?): Boolean = location != null &&
        location.latitude != 0.0 &&
        location.longitude != 0.0

fun Location.locationText(): String = address1 + if (!address2.isNullOrEmpty()) { ", " + address2 } else { "" }
