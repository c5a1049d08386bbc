/*
 * Shows the placeholder screen displayed while the calendar-sharing invites list loads. It has a
 * navigation header with a close action above two fixed-height cards that show only a loading
 * indicator. On entering composition it sends a refresh event to the caller's handler, so the
 * caller is expected to replace this screen once invites arrive.
 */
package app.zentalin.sharing.ui.invites.list

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.compose.dropShadow
import app.zentalin.common.ui.theme.Theme

/**
 * The shadow and the card use the same shape so their outlines match. The caller's modifier is
 * applied first, then the shadow, then a fixed 187dp height that keeps every placeholder the same
 * size.
 */
@Composable
fun CardLoadingBoxCard(
    modifier: Modifier = Modifier,
) = Card(
    modifier = modifier
        .dropShadow(
            shadow = Theme.shadows.default,
            shape = Theme.shapes.cardShape
        )
        .height(187.dp),
    shape = Theme.shapes.cardShape,
    colors = CardDefaults.cardColors(
        containerColor = Theme.colors.backgroundCard
    )
) {
    // isLoading is always true, so the box only ever shows its loading state, inset by the content
    // padding inside the card.
    LoadingBox(
        modifier = Modifier
            .fillMaxSize()
            .padding(Theme.dimens.contentPadding),
        isLoading = true
    )
}

/**
 * Holds no state of its own; onClose is passed straight to the header, and events go through
 * handleUiEvent.
 */
@Composable
fun InvitesListLoading(
    onClose: () -> Unit,
    handleUiEvent: (InvitesListUiEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Request the active invites once when the screen enters composition
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so recompositions, even with a new handleUiEvent lambda, do
        // not send the refresh again.
        handleUiEvent(InvitesListUiEvent.RefreshActiveInvites)
    }

    // The caller's modifier goes on the inner column, not the Scaffold. innerPadding keeps the
    // column below the top bar.
    Scaffold(
        topBar = {
            NavigationHeader(
                title = stringResource(R.string.invites_list_share_my_calendar),
                onClose = onClose
            )
        },
        containerColor = Theme.colors.backgroundSecondary,
        content = { innerPadding ->
            CenteredColumn(
                modifier = modifier
                    .padding(innerPadding)
                    .padding(horizontal = Theme.dimens.contentPadding)
            ) {
                // Always exactly two placeholder cards, whatever number of invites later loads.
                repeat(2) {
                    // This horizontal padding adds to the column's own, so the cards sit twice
                    // contentPadding in from the screen edges.
                    CardLoadingBoxCard(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = Theme.dimens.contentPadding)
                            .padding(
                                horizontal = Theme.dimens.contentPadding
                            )
                    )
                }
            }
        }
    )
}
