/*
 * Shows the accept-invite sheet while loading. On first composition it sends LoadInvite through
 * onEvent, and meanwhile draws an empty column at the sheet's content height.
 */
package app.zentalin.sharing.ui.accept

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.theme.Theme

@Composable
fun AcceptInviteLoading(
    onEvent: (AcceptInviteUiEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on Unit, so LoadInvite is sent once each time this enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        onEvent(AcceptInviteUiEvent.LoadInvite)
    }
    CenteredColumn(
        modifier = modifier
            .height(acceptSheetContentHeight)
            .padding(horizontal = Theme.dimens.contentPadding),
        horizontal = Alignment.CenterHorizontally,
    ) {
    }
}
