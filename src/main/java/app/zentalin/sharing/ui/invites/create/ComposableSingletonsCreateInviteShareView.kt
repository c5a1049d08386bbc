/*
 * Provides a localized retry label for row-based content, plus design-time previews that show the
 * invite share view inside a sheet in its loading and error states; the previews pass empty
 * callbacks, so dismissing or refreshing does nothing.
 */
package app.zentalin.sharing.ui.invites.create

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import app.zentalin.R
import app.zentalin.common.ui.components.sheets.SuperSheet

/**
 * Declared on RowScope, so it can only be called from row content such as a button's content
 * lambda; the text follows the device locale.
 */
@Composable
fun RowScope.RetryText() {
    Text(text = stringResource(R.string.Retry))
}

@Composable
@Preview
private fun LoadingInviteSheet() {
    SuperSheet(onDismissRequest = {}) {
        CreateInviteShareView(
            uiState = CreateInviteUiState.Loading,
            onRefreshInviteView = {},
        )
    }
}

@Composable
@Preview
private fun InviteErrorSheet() {
    SuperSheet(onDismissRequest = {}) {
        CreateInviteShareView(
            uiState = CreateInviteUiState.InviteError(Exception("Error message")),
            onRefreshInviteView = {},
        )
    }
}

@Composable
@Preview
private fun LoadingSheetPreview() {
    SuperSheet(onDismissRequest = {}) {
        CreateInviteShareView(
            uiState = CreateInviteUiState.Loading,
            onRefreshInviteView = {},
        )
    }
}

@Composable
@Preview
private fun InviteErrorSheetPreview() {
    SuperSheet(onDismissRequest = {}) {
        CreateInviteShareView(
            uiState = CreateInviteUiState.InviteError(Exception("Error message")),
            onRefreshInviteView = {},
        )
    }
}
