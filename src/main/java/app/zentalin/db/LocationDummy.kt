/*
 * Holds location values in plain mutable fields, which start as defaults or are filled from
 * another Location.
 */
package app.zentalin.db

class LocationDummy() : Location {
    var address1Dummy : String = "address1Dummy"
    var address2Dummy : String? = null
    var longitudeDummy : Double = 0.0
    var latitudeDummy : Double = 0.0
    var viewportDummy : Double = 0.0


    /**
     * Reads each accessor of the given location once and stores the result, so later changes to
     * that source do not reach this object.
     */
    constructor(location : Location) : this() {
        this.address1Dummy = location.address1()
        this.address2Dummy = location.address2()
        this.longitudeDummy = location.longitude()
        this.latitudeDummy = location.latitude()
        this.viewportDummy = location.viewport()
    }

    override fun address1(): String = address1Dummy

    override fun address2(): String? = address2Dummy


    override fun latitude(): Double = latitudeDummy

    override fun longitude(): Double = longitudeDummy


    override fun viewport(): Double = viewportDummy
}
