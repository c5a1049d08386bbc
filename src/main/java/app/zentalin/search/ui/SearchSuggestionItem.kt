/*
 * Pairs a suggestion's id with its styled text as an AnnotatedString.
 */
package app.zentalin.search.ui

import androidx.compose.ui.text.AnnotatedString

data class SearchSuggestionItem(
    val id: String,
    val content: AnnotatedString,
)
