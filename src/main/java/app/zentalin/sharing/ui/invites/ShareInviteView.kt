/*
 * Renders the invite-sharing screen: a list of the available share destinations, followed by a QR
 * code of the invite URL. ShareInviteView gets a view model scoped to the invite token and passes
 * its event handler to the private Content, which builds the UI. Content forwards each destination
 * tap as a ShareViaDestination event. It also watches the scroll position and turns the brightness
 * flag on once the bottom, where the QR code sits, is reached, and it keeps an enclosing bottom
 * sheet from being dragged while the list scrolls.
 */
package app.zentalin.sharing.ui.invites

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.zentalin.R
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.compose.BrightnessController
import app.zentalin.common.ui.compose.PreventBottomSheetDraggingWhenScrolling
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardItemDividerWithIcon
import app.zentalin.common.ui.theme.Theme
import app.zentalin.main.di.appModuleInstance
import app.zentalin.sharing.domain.ShareDestination
import app.zentalin.sharing.domain.models.Invite
import app.zentalin.sharing.ui.components.LocalAvailableShareDestinations
import app.zentalin.sharing.ui.invites.create.QRCodeImage

/**
 * Inset of the frame image inside the square QR box; the code itself uses the larger
 * QrCodePadding, so it sits 35 dp inside the frame on every side.
 */
private val QrCodeIndicatorPadding = 40.dp
val QrCodePadding = 75.dp

@Composable
fun ShareInviteView(
    invite: Invite,
    modifier: Modifier = Modifier,
) {
    // Keying on the token gives each distinct invite its own view model, so switching invites
    // never reuses one built for a previous invite.
    val viewModel = viewModel(
        key = invite.token,
        initializer = {
            ShareInviteViewModel.Factory.create(appModuleInstance, invite)
        }
    )
    // The function reference is remembered per view model, so Content gets the same lambda across
    // recompositions until the view model changes.
    val handleUiEvent = remember(viewModel) { viewModel::handleUiEvent }

    Content(
        invite,
        handleUiEvent,
        modifier,
    )
}

@Composable
private fun Content(
    invite: Invite,
    onEvent: (ShareInviteUiEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Starts false; it is flipped only by the effect below, and reading it here recomposes Content
    // when it changes.
    val displayWhiteBackground = remember { mutableStateOf(false) }
    BrightnessController(displayWhiteBackground.value)

    val shareDestinations = LocalAvailableShareDestinations.current
    val scrollState = rememberScrollState()
    // True once the content has been scrolled to the bottom
    LaunchedEffect(scrollState.canScrollForward) {
        // If the content fits without scrolling, canScrollForward is false from the start, so the
        // flag turns on at once.
        displayWhiteBackground.value = !scrollState.canScrollForward
    }
    PreventBottomSheetDraggingWhenScrolling(scrollState)

    CenteredColumn(
        Modifier.verticalScroll(scrollState),
        modifier.padding(horizontal = Theme.dimens.contentPadding),
    ) {
        SectionCard {
            val context = LocalContext.current
            // An empty list draws nothing, so last() below is only ever called on a non-empty
            // list.
            shareDestinations.forEach { destination ->
                val text = stringResource(destination.labelRes)
                SectionCardItem(
                    text = text,
                    leadingIcon = {
                        Image(
                            painter = painterResource(destination.iconRes),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                        )
                    },
                    onClick = remember(onEvent, context, destination) {
                        { onEvent(ShareInviteUiEvent.ShareViaDestination(context, destination)) }
                    },
                )
                // A divider goes between rows but not after the final one; the check uses
                // equality, so a destination equal to the last one also gets no divider.
                if (shareDestinations.last() != destination) {
                    SectionCardItemDividerWithIcon()
                }
            }
        }
        Spacer(Modifier.height(Theme.dimens.contentPadding))

        // Read outside the card scope and passed to the QR image so the code's background matches
        // the card colour.
        val qrCodeBackgroundColor = Theme.colors.backgroundCard

        Text(
            text = stringResource(R.string.share_invite_share_qrcode),
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier
                .padding(horizontal = Theme.dimens.contentPadding)
                .padding(top = Theme.dimens.smallContentPadding),
            style = Theme.types.display,
        )
        Text(
            text = stringResource(R.string.share_invite_share_qrcode_description),
            color = Theme.colors.textGray,
            modifier = Modifier
                .padding(horizontal = Theme.dimens.contentPadding)
                .padding(bottom = Theme.dimens.smallContentPadding),
            style = Theme.types.normal,
        )
        SectionCard {
            // The box is as tall as it is wide, and both layers fill it. On a 360 dp wide box, the
            // frame spans 280 dp and the code 210 dp, both centred by their equal padding.
            Box(
                modifier = Modifier.fillMaxWidth()
                    .aspectRatio(1f),
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    painter = painterResource(R.drawable.qr_code_frame),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(QrCodeIndicatorPadding),
                )
                QRCodeImage(
                    text = invite.inviteUrl,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(QrCodePadding),
                    backgroundColor = qrCodeBackgroundColor,
                )
            }
        }
        // Trailing space inside the scrollable column, below the QR card.
        Spacer(Modifier.height(42.dp))
    }
}
