/*
 * Provides a preview of the empty invites list and the column content for its intro. The preview
 * wraps InvitesListEmpty, given a default Empty state, a no-op event handler, a visible tab and
 * zero bottom padding, in a Surface. introColumnContent stacks the animated persons view, a
 * headline and a padded title, separated by fixed spacers.
 */
package app.zentalin.sharing.ui.invites.list

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.common.ui.theme.Theme
import app.zentalin.sharing.ui.components.AnimatedPersonsView

/**
 * The Surface supplies themed background and content colors, which InvitesListEmpty does not get
 * on its own in a preview.
 */
internal val emptySurfacePreview = @Composable {
    Surface { emptyPreviewContent.invoke() }
}

/**
 * Declared after emptySurfacePreview but read only when that lambda runs, so the later declaration
 * does not leave it uninitialized at that point.
 */
private val emptyPreviewContent = @Composable {
    InvitesListEmpty(
        empty = InvitesListUiState.Empty(),
        handleUiEvent = {},
        isTabVisible = true,
        bottomPadding = 0.dp
    )
}

/**
 * ColumnScope receiver means the caller's Column decides horizontal placement; TextAlign.Center
 * only centers lines within each Text's own bounds.
 */
internal val introColumnContent: @Composable ColumnScope.() -> Unit = {
    AnimatedPersonsView()

    // spacer below
    Spacer(modifier = Modifier.height(36.dp))

    Text(
        text = stringResource(R.string.invites_list_intro_headline),
        style = Theme.types.headline,

        textAlign = TextAlign.Center
    )

    // spacer below
    Spacer(modifier = Modifier.height(18.dp))

    Text(
        text = stringResource(R.string.invites_list_intro_title),
        modifier = Modifier.padding(horizontal = 30.dp),
        style = Theme.types.title,

        fontWeight = FontWeight.SemiBold,

        textAlign = TextAlign.Center
    )
}
