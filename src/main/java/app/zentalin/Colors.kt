/*
 * Serializable shape of colors.json: one list of color strings.
 */
package app.zentalin

import kotlinx.serialization.Serializable

@Serializable
data class Colors(val colors: ArrayList<String>)
