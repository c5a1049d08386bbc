/*
 * Serializable notification text settings: a pattern plus string-keyed maps of units, directions
 * and origins.
 */
package app.zentalin.notification.domain

import kotlinx.serialization.Serializable

@Serializable
data class NotificationLocalization(
    val pattern: String,
    val units: Map<String, List<String>>,
    val directions: Map<String, String>,
    val origins: Map<String, String>,
)
