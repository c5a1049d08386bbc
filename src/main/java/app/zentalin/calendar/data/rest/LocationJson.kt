/*
 * Serializable JSON form of a location, built from a domain Location by copying its address lines,
 * longitude, latitude and viewport.
 */
package app.zentalin.calendar.data.rest

import app.zentalin.calendar.domain.models.Location
import kotlinx.serialization.Serializable

@Serializable
open class LocationJson {
    lateinit var addr1: String
    /**
     * The private setters here and below leave these fields read-only outside the class, so only
     * the constructor fills them.
     */
    var addr2: String? = null
        private set
    var lon: Double = 0.0
        private set
    var lat: Double = 0.0
        private set
    var vport: Double = 0.0
        private set

    constructor(location: Location) {
        addr1 = location.address1
        addr2 = location.address2
        lon = location.longitude
        lat = location.latitude
        vport = location.viewport
    }

}
