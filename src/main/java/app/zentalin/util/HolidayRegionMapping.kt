/*
 * Serializable record pairing a title and holiday with a list of regions.
 */
package app.zentalin.util

import kotlinx.serialization.Serializable

@Serializable
data class HolidayRegionMapping(val title: String, val holiday: String, val regions: List<String>) {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it; defaults to null.
     */
    val skipRegions: List<String>? = null
}
