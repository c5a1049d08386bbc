/*
 * Shows the success state of the accept-invite bottom sheet: a checkmark animation, a confirmation
 * message and a button at the bottom. The button sends AcceptInviteUiEvent.OpenCalendarMenu
 * through onEvent and then closes the sheet. The back gesture closes the sheet without sending any
 * event. Heights come from acceptSheetContentHeight and the related acceptSheet values rather than
 * local constants.
 */
package app.zentalin.sharing.ui.accept

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.rive.runtime.kotlin.core.Loop
import app.zentalin.R
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.components.RiveAnimationComposable
import app.zentalin.common.ui.components.bars.footerNavigationBarsPadding
import app.zentalin.common.ui.components.sheets.LocalCloseBottomSheet
import app.zentalin.common.ui.theme.Theme

@Composable
fun AcceptInviteAccepted(
    onEvent: (AcceptInviteUiEvent) -> Unit,
) {
    val close = LocalCloseBottomSheet.current
    // On back, the sheet is dismissed through LocalCloseBottomSheet instead of the default back
    // behaviour, and onEvent is not called on this path.
    BackHandler { close() }

    CenteredColumn(
        modifier = Modifier
            .height(acceptSheetContentHeight)
            .padding(horizontal = Theme.dimens.contentPadding),
        horizontal = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(acceptSheetTopSpacer))

        // CheckmarkAnimation applies aspectRatio(1f) on top of this size, so the checkmark stays
        // square.
        CheckmarkAnimation(Modifier.size(acceptSheetInitialsBubbleHeight))

        Spacer(Modifier.height(30.dp))

        // The heightIn minimum keeps at least 70.dp for the message, whatever its length.
        Text(
            stringResource(R.string.accept_invite_success),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .padding(horizontal = Theme.dimens.tinyContentPadding)
                .heightIn(min = 70.dp),
            style = Theme.types.normal,
        )

        // The column has a fixed height, so this weighted spacer takes the leftover space and
        // pushes the button down to the footer.
        Spacer(Modifier.weight(1f))



        // onEvent runs before close(), so the calendar-menu request is issued before the sheet is
        // dismissed.
        ActionButton(
            onClick = {
                onEvent(AcceptInviteUiEvent.OpenCalendarMenu)
                close()
            },
            text = stringResource(R.string.accept_invite_show_calendar_button),
            modifier = Modifier.footerNavigationBarsPadding(),
        )
    }
}

@Composable
private fun CheckmarkAnimation(modifier: Modifier = Modifier) {
    val isPreview = LocalInspectionMode.current
    // In inspection mode a plain circle stands in for the animation
    if (isPreview) {
        Box(
            modifier = modifier
                .aspectRatio(1f)
                .clip(CircleShape)
                .background(Theme.colors.buttonPositive),
        )
        // The early return keeps the Rive animation from being created in previews.
        return
    }

    // Loop.ONESHOT plays the success animation once rather than repeating it.
    RiveAnimationComposable(
        R.raw.accept_invite_success,
        modifier = modifier.aspectRatio(1f),
        loop = Loop.ONESHOT,
    )
}
