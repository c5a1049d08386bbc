/*
 * Location that reads each field from a string-keyed map by ParseConst key on every call.
 */
package app.zentalin.db

class LocationParse(locationJson: Map<String, Any>) : Location {
	var dict = mapOf<String, Any>()
	init {
		dict = locationJson
	}

	override fun address1() = dict[ParseConst.ADDR1] as String
	/**
	 * Only address2 uses a safe cast, giving null when absent; the other accessors throw.
	 */
	override fun address2() = dict[ParseConst.ADDR2] as? String
	override fun longitude() = dict[ParseConst.LON] as Double
	override fun latitude() = dict[ParseConst.LAT] as Double
	override fun viewport() = dict[ParseConst.VPORT] as Double
}
