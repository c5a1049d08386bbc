/*
 * Holds the decoded colors.json: the list of color strings shown as grid cells.
 */
package app.zentalin.templates.ui

import kotlinx.serialization.Serializable

@Serializable
data class Colors (val colors: ArrayList<String>)
