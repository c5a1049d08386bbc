package app.zentalin.common.utils

import kotlinx.serialization.Serializable

/**
 * Input without a skipRegions key decodes it to null.
 */
@Serializable
data class HolidayRegionMapping(val title: String, val holiday: String, val regions: List<String>) {
    // Declared outside the constructor so it is serialized but left out of equals, hashCode and toString
    val skipRegions: List<String>? = null
}
