/*
 * Lists the actions the search screen can report: query or scope edits, choosing a suggestion or
 * result, and closing.
 */
package app.zentalin.search.ui

sealed interface SearchUiEvent {
    data class QueryChanged(val query: String) : SearchUiEvent
    data class ScopeChanged(val scope: SearchScope) : SearchUiEvent
    data class SuggestionSelected(val suggestion: SearchSuggestionItem) : SearchUiEvent
    data class ResultSelected(val item: SearchEventItem) : SearchUiEvent
    data object Close : SearchUiEvent
}
