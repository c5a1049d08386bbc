/*
 * Summarises one data set in a login conflict; lastModified may be null.
 */
package app.zentalin.cloud.domain.models

import java.util.Date

data class LoginConflictData(
    val hasData: Boolean,
    val identifier: String,
    val eventCount: Long,
    val lastModified: Date?
)
