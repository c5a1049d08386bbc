/*
 * Draws the invites screen shown when there are no invites: an animated illustration, a headline,
 * a secondary explanation and a button to create an invite. Every user action and visibility
 * signal leaves through handleUiEvent, so this composable holds no state of its own beyond scroll
 * position. Tab visibility drives an effect that either refreshes invites or marks users read, and
 * the content is centered inside a scrollable box at least as tall as the available space.
 */
package app.zentalin.sharing.ui.invites.list

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.theme.Theme
import app.zentalin.sharing.ui.components.AnimatedPersonsView

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InvitesListEmpty(
    empty: InvitesListUiState.Empty,
    handleUiEvent: (InvitesListUiEvent) -> Unit,
    isTabVisible: Boolean,
    bottomPadding: Dp,
    modifier: Modifier = Modifier,
) {
    // Keyed on isTabVisible, so it runs on first composition and again on every change; starting
    // hidden sends SendAuthorizedUsersRead at once, and each switch to visible requests a fresh
    // RefreshActiveInvites.
    LaunchedEffect(isTabVisible) {
        if (isTabVisible) {
            handleUiEvent(InvitesListUiEvent.RefreshActiveInvites)
        } else {
            handleUiEvent(InvitesListUiEvent.SendAuthorizedUsersRead)
        }
    }

    // The top bar has an empty title and zero window insets, so it only reserves app bar height
    // without adding status bar space; paddingValues below carries that height.
    Scaffold(
        topBar = { CenterAlignedTopAppBar(title = {}, windowInsets = WindowInsets(0, 0, 0, 0)) },
        containerColor = Theme.colors.backgroundSecondary
    ) { paddingValues ->
        BoxWithConstraints(
            modifier = modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // heightIn(min = maxHeight) makes the scrolling box at least as tall as the viewport,
            // so centering works on tall screens while verticalScroll takes over when content is
            // taller; bottomPadding comes after the height rule, so it eats into that height and
            // the centered column sits higher by half of it, e.g. 80.dp of padding lifts it 40.dp.
            Box(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .fillMaxWidth()
                    .heightIn(min = maxHeight)
                    .padding(bottom = bottomPadding),
                contentAlignment = Alignment.TopStart,
            ) {
                // align(Alignment.Center) overrides the box's TopStart alignment for this child
                // only.
                CenteredColumn(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(Theme.dimens.contentPadding),
                    horizontal = Alignment.CenterHorizontally
                ) {
                    AnimatedPersonsView()

                    Spacer(Modifier.height(36.dp))

                    Text(
                        stringResource(R.string.invites_list_intro_headline),
                        style = Theme.types.headline,
                        textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(18.dp))
                    Text(
                        stringResource(R.string.invites_list_intro_title),
                        modifier = Modifier
                            .padding(horizontal = 30.dp)
                            .widthIn(max = 320.dp),
                        color = Theme.colors.textSecondary,
                        textAlign = TextAlign.Center,
                        style = Theme.types.normal
                    )
                    Spacer(Modifier.height(36.dp))

                    // Passes true, asking the handler to show the create-invite sheet.
                    ActionButton(
                        onClick = {
                            handleUiEvent(InvitesListUiEvent.ShowCreateInviteSheet(true))
                        },
                        text = stringResource(R.string.invite_list_create_invite_button),
                        modifier = Modifier.padding(horizontal = 18.dp)
                    )
                }
            }
        }
    }
}
