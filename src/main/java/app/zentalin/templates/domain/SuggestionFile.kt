/*
 * The serializable shape of a suggestions file: one language plus its title entries.
 */
package app.zentalin.templates.domain

import kotlinx.serialization.Serializable

@Serializable
internal data class SuggestionFile(
    val language: String,
    val titles: List<SuggestionEntry>,
)
