/*
 * Holds composable lambdas as fields of one object, so each is built once and reused.
 * defaultValuesHeadline renders a section header inside a lazy list. Each preview lambda builds an
 * EditTemplateUiState from positional arguments, passing the same template value in both template
 * slots and an Inputs flag of false. It also passes an empty handler to EditTemplateContent, so
 * events from the rendered content are dropped.
 */
package app.zentalin.templates.ui.edit

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.zentalin.R
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.ui.compose.SectionCardHeadline
import app.zentalin.common.ui.compose.tableMaxWidth

@Suppress("ktlint")
object ComposableSingletonsEditTemplateContent {
    /**
     * LazyItemScope is the receiver, so this can only be placed as an item in a lazy list; the
     * text is read from string resources during composition, and tableMaxWidth caps its width.
     */
    internal val defaultValuesHeadline: @Composable LazyItemScope.() -> Unit =
        @Composable { SectionCardHeadline(text = stringResource(R.string.default_values), modifier = Modifier.tableMaxWidth()) }

    private val previewWithDummy: @Composable () -> Unit = @Composable {
        EditTemplateContent(
            EditTemplateUiState(
                true,
                TemplateDummy().toDomain(),
                TemplateDummy().toDomain(),
                EditTemplateUiState.Inputs(false),
            ),
            {},
        )
    }

    private val previewWithTemplate: @Composable () -> Unit = @Composable {
        EditTemplateContent(
            EditTemplateUiState(
                false,
                PreviewData.Template,
                PreviewData.Template,
                EditTemplateUiState.Inputs(false),
            ),
            {},
        )
    }

    // Same preview template with its second property switched on
    private val previewWithAllDayTemplate: @Composable () -> Unit = @Composable {
        EditTemplateContent(
            EditTemplateUiState(
                false,
                PreviewData.Template.copy(allDay = true),
                PreviewData.Template.copy(allDay = true),
                EditTemplateUiState.Inputs(false),
            ),
            {},
        )
    }

    private val previewWithTemplateAgain: @Composable () -> Unit = @Composable {
        EditTemplateContent(
            EditTemplateUiState(
                false,
                PreviewData.Template,
                PreviewData.Template,
                EditTemplateUiState.Inputs(false),
            ),
            {},
        )
    }
}
