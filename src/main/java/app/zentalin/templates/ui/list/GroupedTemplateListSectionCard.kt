/*
 * Wraps one job's template list in a padded SectionCard, as a composable function value that
 * TemplateItemsContent builds and invokes inside its expandable section.
 */
package app.zentalin.templates.ui.list

import android.app.Activity
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.theme.Theme
import app.zentalin.event.domain.models.Event
import app.zentalin.purchase.paywall.ui.maxCardWidth

/**
 * Card holding one job's templates, run as a composable function value. Every
 * argument goes unchanged to GroupedTemplateListCardContent, and canAddTemplate receives the
 * caller's hasTemplatesForScreen flag.
 */
internal class GroupedTemplateListSectionCard(
    private val templates: List<Event>,
    private val handleUiEvent: (GroupedTemplateListUiEvent) -> Unit,
    private val canAddTemplate: Boolean,
    private val uiState: GroupedTemplateListUiState,
    private val revealedItemKey: androidx.compose.runtime.MutableState<String?>,
    private val activity: Activity?,
    private val onTemplateClick: (Event) -> Unit,
    private val selectedEntry: app.zentalin.event.domain.models.Event?,
    private val job: Calendar,
) : @Composable () -> Unit {
    /**
     * TemplateItemsContent constructs a new instance on every composition of a job entry, so the
     * card holds no state of its own between calls.
     */
    @Composable
    override operator fun invoke() {
        // Bottom padding from the theme spaces consecutive job cards apart, and maxCardWidth is
        // applied after that padding.
        SectionCard(
            modifier =
                Modifier.padding(bottom = Theme.dimens.contentPadding)
                    .maxCardWidth(),
        ) {
            // revealedItemKey is the same MutableState handed to every job's header and card, so a
            // single key is held across the whole list.
            GroupedTemplateListCardContent(
                templates = templates,
                handleUiEvent = handleUiEvent,
                canAddTemplate = canAddTemplate,
                uiState = uiState,
                revealedItemKey = revealedItemKey,
                activity = activity,
                onTemplateClick = onTemplateClick,
                selectedEntry = selectedEntry,
                job = job,
            )
        }
    }
}
