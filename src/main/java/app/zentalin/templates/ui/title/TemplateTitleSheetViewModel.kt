/*
 * Drives a sheet for editing a template's title. It keeps the typed title, builds suggestion
 * templates from the base template on the IO dispatcher, and loads the normalized titles of
 * templates that are not deleted. These three state flows are combined into a single UI state.
 * While a query is typed, suggestions are filtered by prefix; when the field is blank, they are
 * reordered so those whose title already exists sink to the bottom. UpdateTitle events are the
 * only input, and they change only the title flow.
 */
package app.zentalin.templates.ui.title

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.common.domain.SuperId
import app.zentalin.main.di.AppModule
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.TemplateRepository
import app.zentalin.templates.domain.TitleAbbreviationResolver
import app.zentalin.templates.domain.TitleSuggestion
import app.zentalin.templates.domain.TitleSuggestionsProvider
import java.text.Normalizer
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

internal class TemplateTitleSheetViewModel(
    private val baseTemplate: Template,
    private val templateRepository: TemplateRepository,
    private val titleSuggestionsProvider: TitleSuggestionsProvider,
    private val titleAbbreviationResolver: TitleAbbreviationResolver,
) : ViewModel() {
    private val initialTitle = baseTemplate.title
    private val title = MutableStateFlow(initialTitle)
    private val allSuggestions = MutableStateFlow<List<Template>>(emptyList())
    private val existingTitles = MutableStateFlow<Set<String>>(emptySet())

    init {
        viewModelScope.launch {
            // Until this load finishes the list stays empty, so the first states show no
            // suggestions.
            allSuggestions.value = withContext(Dispatchers.IO) {
                titleSuggestionsProvider.suggestions().map(::suggestionTemplate)
            }
        }
        viewModelScope.launch {
            // Titles are trimmed and lowercased here just as in sinkExistingTemplatesToBottom, so
            // " Gym " and "gym" count as the same title.
            existingTitles.value =
                templateRepository.findTemplatesNotDeleted()
                    .map { template ->
                        template.title.normalizedTitle()
                    }
                    .toSet()
        }
    }

    /**
     * Both titles are trimmed before comparing, so added outer spaces are not a change. Results
     * are capped at 20 only after filtering or reordering. All three inputs are MutableStateFlows
     * that already hold values, so combine emits as soon as it is collected.
     */
    val uiState: StateFlow<TemplateTitleSheetUiState> =
        combine(title, allSuggestions, existingTitles) { currentTitle, templates, existingTitles ->
            TemplateTitleSheetUiState(
                title = currentTitle,
                hasChanges = initialTitle.trim() != currentTitle.trim(),
                canCommit = currentTitle.isNotBlank(),
                suggestions =
                    templates.filtered(
                        existingTitles = existingTitles,
                        query = currentTitle.trim(),
                    ).take(20),
            )
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = TemplateTitleSheetUiState(title = initialTitle),
        )

    fun handleUiEvent(event: TemplateTitleSheetUiEvent) {
        when (event) {
            is TemplateTitleSheetUiEvent.UpdateTitle -> {
                title.value = event.value
            }
        }
    }

    private fun List<Template>.filtered(
        existingTitles: Set<String>,
        query: String,
    ): List<Template> {
        // An empty query means the trimmed title is blank, so every suggestion is kept and only
        // reordered.
        if (query.isEmpty()) {
            return sinkExistingTemplatesToBottom(existingTitles)
        }
        // Both sides go through searchable, so the query "cafe" matches "Café shift". Only the
        // start of the whole title is matched, not later words.
        val normalizedQuery = query.searchable()
        return filter { template ->
            template.title.searchable().startsWith(normalizedQuery)
        }
    }

    private fun List<Template>.sinkExistingTemplatesToBottom(
        existingTitles: Set<String>,
    ): List<Template> {
        // With no existing titles the original order is kept unchanged.
        if (existingTitles.isEmpty()) {
            return this
        }
        val visible = mutableListOf<Template>()
        val existing = mutableListOf<Template>()
        forEach { template ->
            if (existingTitles.contains(template.title.normalizedTitle())) {
                existing.add(template)
            } else {
                visible.add(template)
            }
        }
        // This is a stable partition. For [A, B, C] where only B exists, the result is [A, C, B].
        return visible + existing
    }

    private fun String.normalizedTitle(): String =
        trim().lowercase(Locale.getDefault())

    private fun String.searchable(): String {
        // NFD splits an accented letter into its base letter plus combining marks, which
        // DIACRITICS then removes before lowercasing.
        val normalized = Normalizer.normalize(this, Normalizer.Form.NFD)
        return normalized
            .replace(DIACRITICS, "")
            .lowercase(Locale.getDefault())
    }

    private fun suggestionTemplate(suggestion: TitleSuggestion): Template {
        // Every load gives each suggestion a fresh uuid, and the abbreviation is derived from the
        // suggestion's title.
        val template =
            baseTemplate.copy(
                uuid = SuperId.uuidBase62(),
                title = suggestion.title,
                abbreviation = titleAbbreviationResolver.abbreviation(suggestion.title),
                allDay = suggestion.allDay,
            )
        // All-day suggestions keep the base template's start and end times as they are.
        if (suggestion.allDay) {
            return template
        }
        // Each time replaces the base value only when it is non-null. For example, if startTime is
        // set and endTime is null, the base end time is kept.
        return template
            .let { source ->
                suggestion.startTime?.let { startTime ->
                    source.copy(startTime = startTime.toDouble())
                } ?: source
            }.let { source ->
                suggestion.endTime?.let { endTime ->
                    source.copy(endTime = endTime.toDouble())
                } ?: source
            }
    }

    object Factory {
        fun create(
            template: Template,
            appModule: AppModule,
        ): TemplateTitleSheetViewModel =
            TemplateTitleSheetViewModel(
                baseTemplate = template,
                templateRepository = appModule.templateModule.templateRepository,
                titleSuggestionsProvider = appModule.templateModule.titleSuggestionsProvider,
                titleAbbreviationResolver = appModule.templateModule.titleAbbreviationResolver,
            )
    }

    private companion object {
        /**
         * \p{Mn} matches nonspacing marks, the category that NFD uses for accents.
         */
        private val DIACRITICS = "\\p{Mn}+".toRegex()
    }
}
