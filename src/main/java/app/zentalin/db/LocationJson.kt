/*
 * Serializable Location whose accessors return its public fields. The copy constructor takes all
 * five values from another Location; after the empty constructor, address1() throws until addr1 is
 * set.
 */
package app.zentalin.db

import kotlinx.serialization.Serializable

@Serializable
class LocationJson: Location {

    lateinit var addr1: String
    var addr2: String? = null
    var lon: Double = 0.0
    var lat: Double = 0.0
    var vport: Double = 0.0

    constructor()

    constructor(location: Location) {
        addr1 = location.address1()
        addr2 = location.address2()
        lon = location.longitude()
        lat = location.latitude()
        vport = location.viewport()
    }

    override fun address1() = addr1
    override fun address2() = addr2
    override fun longitude() = lon
    override fun latitude() = lat
    override fun viewport() = vport
}
