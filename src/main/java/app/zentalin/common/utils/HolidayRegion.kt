package app.zentalin.common.utils

import kotlinx.serialization.Serializable

/**
 * Regions can nest to any depth, and input without a regions key decodes to null.
 */
@Serializable
data class HolidayRegion(val id: String, val title: String) {
    // Declared outside the constructor so it is serialized but left out of equals, hashCode and toString
    val regions: List<HolidayRegion>? = null
}
