/*
 * Bundles three strings, text, icon and pattern, into one serializable, value-compared record.
 */
package app.zentalin.templates.ui

import kotlinx.serialization.Serializable

@Serializable
data class ShiftIcon (
    val text: String,
    val icon: String,
    val pattern: String
) {
}
