/*
 * One entry in a decade file: the date string d and the holiday key k.
 */
package app.zentalin.util

import kotlinx.serialization.Serializable

@Serializable
data class HolidayYearFileEntry(val d: String, val k: String)
