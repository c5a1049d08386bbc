/*
 * Serializable REST form of a domain Location, copied field by field in the secondary constructor;
 * the setters are private, so values are set only there.
 */
package app.zentalin.event.data.rest

import app.zentalin.event.domain.models.Location
import kotlinx.serialization.Serializable

@Serializable
class LocationJson {
    lateinit var addr1: String
    var addr2: String? = null
        private set
    var lon: Double = 0.0
        private set
    var lat: Double = 0.0
        private set
    var vport: Double = 0.0
        private set

    /**
     * addr2 stays nullable, while addr1 must be assigned before it is read.
     */
    constructor(location: Location) {
        addr1 = location.address1
        addr2 = location.address2
        lon = location.longitude
        lat = location.latitude
        vport = location.viewport
    }
}
