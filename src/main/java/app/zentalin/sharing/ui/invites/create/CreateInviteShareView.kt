/*
 * Shows the invite-creation screen inside a bottom sheet and drives it from a single
 * CreateInviteUiState. On first composition it asks for a link through handleUiEvent unless an
 * invite already exists. It then renders a skeleton while loading, ShareInviteView once created,
 * or an error with retry. Retry sends the same CreateLink event, so every request goes back
 * through the caller's handler.
 */
package app.zentalin.sharing.ui.invites.create

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.components.SkeletonLoadingBox
import app.zentalin.common.ui.components.sheets.LocalCloseBottomSheet
import app.zentalin.common.ui.compose.PreventBottomSheetDraggingWhenScrolling
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardItemDivider
import app.zentalin.common.ui.theme.Theme
import app.zentalin.sharing.ui.components.LocalAvailableShareDestinations
import app.zentalin.sharing.ui.invites.ShareInviteView
import app.zentalin.sharing.ui.invites.QrCodePadding

@Composable
fun CreateInviteShareView(
    uiState: CreateInviteUiState,
    handleUiEvent: (CreateInviteUiEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    // Request a link once, unless one has already been created
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs only once per entry into composition and sees the uiState of
        // that first composition. Reopening the screen with an existing invite therefore does not
        // request a second link, and later state changes never re-trigger it.
        if (uiState !is CreateInviteUiState.InviteCreated) handleUiEvent(CreateInviteUiEvent.CreateLink)
    }

    val closeSheet = LocalCloseBottomSheet.current
    // Back presses are taken over here, so back closes the whole sheet instead of going to the
    // default back dispatcher.
    BackHandler {
        closeSheet()
    }

    // Each branch adds the scaffold's contentPadding on top of the caller's modifier. Setup
    // renders an empty body.
    Scaffold(
        topBar = {},
        containerColor = Theme.colors.backgroundSecondary,
    ) { contentPadding ->
        when (uiState) {
            is CreateInviteUiState.Loading -> Loading(modifier = modifier.padding(contentPadding))
            is CreateInviteUiState.InviteCreated -> ShareInviteView(
                uiState.invite,
                modifier.padding(contentPadding)
            )
            is CreateInviteUiState.InviteError -> Error(
                e = uiState,
                onEvent = handleUiEvent,
                modifier = modifier.padding(contentPadding)
            )

            is CreateInviteUiState.Setup -> {}
        }
    }
}

@Composable
private fun Loading(modifier: Modifier = Modifier) {
    // The skeleton shows one loading row for each available destination, so the row count follows
    // whatever the composition local provides.
    val destinations = LocalAvailableShareDestinations.current

    val scrollState = rememberScrollState()
    // The scroll state is shared with the sheet helper and the column below, so both see the same
    // scroll position.
    PreventBottomSheetDraggingWhenScrolling(scrollState)

    val contentPadding = Theme.dimens.contentPadding
    CenteredColumn(
        Modifier
            .verticalScroll(scrollState),
        modifier.padding(horizontal = contentPadding)
    ) {
        SectionCard {
            destinations.forEach { destination ->
                SectionCardItem(
                    text = stringResource(destination.labelRes),
                    leadingIcon = {
                        Image(
                            painter = painterResource(destination.iconRes),
                            contentDescription = null
                        )
                    },
                    loading = true,
                )
                // Dividers go only between rows. For example, three distinct destinations give
                // three rows and two dividers, with none after the last.
                if (destination != destinations.last()) {
                    SectionCardItemDivider()
                }
            }
        }

        Spacer(modifier = Modifier.height(contentPadding))

        // A placeholder bar 150dp wide whose height equals contentPadding, with rounded corners of
        // 6dp.
        SkeletonLoadingBox(
            modifier = Modifier
                .padding(horizontal = contentPadding, vertical = 10.dp)
                .width(150.dp)
                .height(contentPadding)
                .clip(RoundedCornerShape(6.dp))
        )

        SectionCard {
            Box(modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)) {
                // Padding is applied before clip, so the rounded 16dp corners belong to the inset
                // square, which sits QrCodePadding inside the square box.
                SkeletonLoadingBox(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .padding(QrCodePadding)
                        .clip(RoundedCornerShape(16.dp))
                )
            }
        }

        Spacer(modifier = Modifier.height(42.dp))
    }
}

@Composable
private fun Error(
    e: CreateInviteUiState.InviteError,
    onEvent: (CreateInviteUiEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .padding(Theme.dimens.contentPadding)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            stringResource(R.string.oops),
            modifier = Modifier.padding(bottom = 24.dp),
            style = Theme.types.title
        )
        // The error is optional. When it is null, only the title and the retry button appear. When
        // its message is null, the generic cloud_error string is shown instead.
        e.error?.let { error ->
            Text(error.message ?: stringResource(R.string.cloud_error))
        }
        // Retry sends the same CreateLink event as the initial LaunchedEffect, so the handler
        // decides how state moves back to loading.
        TextButton(onClick = { onEvent(CreateInviteUiEvent.CreateLink) }) { Text(stringResource(R.string.retry)) }
    }
}
