/*
 * Serializable location record whose Location accessors return the stored fields unchanged; addr2
 * defaults to null, so JSON may omit it.
 */
package app.zentalin.db

import kotlinx.serialization.Serializable

@Serializable
data class JsonLocation(
	val addr1: String,
	val addr2: String? = null,
	val lon: Double,
	val lat: Double,
	val vport: Double) : Location {
	override fun address1(): String = addr1
	override fun address2(): String? = addr2
	override fun longitude(): Double = lon
	override fun latitude(): Double = lat
	override fun viewport(): Double = vport
}
