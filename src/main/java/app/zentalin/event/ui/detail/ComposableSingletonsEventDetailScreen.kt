/*
 * Supplies a themed delete icon and three static previews of the event detail content. Each
 * preview builds an EventDetailUiState from a different PreviewData sample (shared shift, event,
 * shift) and passes a lambda that ignores every intent, so interactions in the preview change
 * nothing.
 */
package app.zentalin.event.ui.detail

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import app.zentalin.R
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.ui.theme.Theme

@Composable
internal fun DeleteIcon() {
    // The content description makes screen readers announce the icon by the delete_break string
    // rather than skipping it.
    Icon(
        painter = painterResource(R.drawable.garbage),
        contentDescription = stringResource(R.string.delete_break),
        tint = Theme.colors.textSecondary,
    )
}

@Composable
private fun EventDetailContentSharedShiftPreview() {
    EventDetailContent(
        uiState = EventDetailUiState(
            source = PreviewData.sharedShift,
        ),
        onIntent = { /* preview */ },
    )
}

@Composable
private fun EventDetailContentEventPreview() {
    EventDetailContent(
        uiState = EventDetailUiState(
            source = PreviewData.event,
        ),
        onIntent = { /* preview */ },
    )
}

@Suppress("UnusedPrivateMember")
@Composable
private fun EventDetailContentShiftPreview() {
    EventDetailContent(
        uiState = EventDetailUiState(
            source = PreviewData.shift,
            shiftImportance = 2,
        ),
        onIntent = { /* preview */ },
    )
}
