/*
 * Wraps a single location string as a Location with no second address line and every numeric value
 * at zero.
 */
package app.zentalin.db

class LocationAndroidCalendar(location : String) : Location {
    var address1Value : String = location

    override fun address1(): String = address1Value

    override fun address2(): String? = null

    override fun latitude(): Double = 0.0

    override fun longitude(): Double = 0.0

    override fun viewport(): Double = 0.0

    /**
     * Equality and hashCode use only address1Value, so two instances built from the same text
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LocationAndroidCalendar

        if (address1Value != other.address1Value) return false

        return true
    }

    override fun hashCode(): Int {
        return address1Value.hashCode()
    }
}
