/*
 * Holds whether cloud data exists, how many events it has, and its optional last-modified date.
 */
package app.zentalin.common.data.rest

import java.util.Date

data class CheckCloudDataResponse(
    val hasCloudData: Boolean,
    val eventCount: Long,
    val lastModified: Date?
)
