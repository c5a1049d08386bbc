/*
 * Holds fixed composable lambdas for the template title sheet: a headline over the suggestion
 * list, a divider row, and preview content that renders TemplateTitleSheetContent with five sample
 * templates inside a sheet navigation context. Each lambda is stored once in this object, so the
 * same instance is reused instead of being created again on every composition.
 */
package app.zentalin.templates.ui.title

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.zentalin.R
import app.zentalin.common.ui.components.bars.LocalNavigationContextSource
import app.zentalin.common.ui.components.bars.NavigationContext
import app.zentalin.common.ui.components.bars.NavigationContextSource
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.ui.compose.SectionCardHeadline
import app.zentalin.common.ui.compose.SectionCardItemDividerWithIcon
import app.zentalin.common.ui.compose.tableMaxWidth

internal object ComposableSingletonsTemplateTitleSheetKt {
    // Headline above the list of title suggestions.
    val `lambda$-424275980`: @Composable LazyItemScope.() -> Unit = {
        SectionCardHeadline(
            text = stringResource(R.string.title_view_suggestions),
            modifier = Modifier.tableMaxWidth(),
        )
    }

    /**
     * Draws a single divider with an icon and takes no receiver, so it fits any plain composable
     * slot.
     */
    val `lambda$-1121234182`: @Composable () -> Unit = {
        SectionCardItemDividerWithIcon()
    }

    // Preview content with a set of sample templates as suggestions.
    val `lambda$-1822786505`: @Composable () -> Unit = {
        val previewData = PreviewData
        val templates =
            listOf(
                previewData.Template.copy(abbreviation = "E", color = "f4a62a", title = "Early", uuid = "1"),
                previewData.Template.copy(abbreviation = "L", color = "3e8ef7", title = "Late", uuid = "2"),
                previewData.Template.copy(abbreviation = "N", color = "5856d6", title = "Night", uuid = "3"),
                previewData.Template.copy(abbreviation = "V", color = "34c759", title = "Vacation", allDay = true, uuid = "4"),
                previewData.Template.copy(abbreviation = "S", color = "ff3b30", title = "Sick", allDay = true, uuid = "5"),
            )
        val state = TemplateTitleSheetUiState(suggestions = templates)
        TemplateTitleSheetContent(state, {
        }, {
        }, {
        })
    }

    /**
     * Provides a static Sheet navigation context, so the preview content reads it through
     * LocalNavigationContextSource as it would inside a sheet. This val must stay declared after
     * the preview lambda it references, because object properties initialise in order and an
     * earlier position would pass null.
     */
    val `lambda$-1213208329`: @Composable () -> Unit = {
        CompositionLocalProvider(
            LocalNavigationContextSource provides NavigationContextSource.Static(NavigationContext.Sheet),
            `lambda$-1822786505`,
        )
    }
}
