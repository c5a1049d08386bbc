/*
 * Serializable rotation day whose TemplateRotationDay accessors return the stored day and template
 * list.
 */
package app.zentalin.db

import kotlinx.serialization.Serializable

@Serializable
data class JsonRotationDay(
	val day: Int,
	val templates: List<String>): TemplateRotationDay {
	override fun templateIds(): List<String> = templates
	override fun day(): Int = day
}
