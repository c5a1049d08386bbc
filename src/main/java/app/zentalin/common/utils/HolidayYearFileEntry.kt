/*
 * Holds one JSON entry of a decade holiday file.
 */
package app.zentalin.common.utils

import kotlinx.serialization.Serializable

@Serializable
data class HolidayYearFileEntry(
    val d: String,
    val k: String,
)
