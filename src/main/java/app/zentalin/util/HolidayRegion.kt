/*
 * Serializable region tree node; each region may nest child regions.
 */
package app.zentalin.util

import kotlinx.serialization.Serializable

@Serializable
data class HolidayRegion(val id: String, val title: String) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    val regions: List<HolidayRegion>? = null
}
