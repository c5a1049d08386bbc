/*
 * Shows the invite-creation sheet step that asks the user to allow notifications. Three sample
 * notification cards sit behind a bell icon and headline, above a footer with deny and allow
 * buttons. Both footer choices lead to the ShareOverview route. Denying first sends
 * DenyNotificationsInApp through onEvent. Allowing either launches the runtime permission request
 * or opens the notification settings. A lifecycle-keyed effect moves on when the screen resumes
 * with notifications enabled or after an ask, which covers the return from settings. The headline
 * row's measured height is kept in state and pushes the cards down below it.
 */
package app.zentalin.sharing.ui.invites.create

import android.Manifest
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import app.zentalin.R
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.components.bars.FooterContainer
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.components.sheets.LocalCloseBottomSheet
import app.zentalin.common.ui.compose.NinePatchBackground
import app.zentalin.common.ui.compose.PreventBottomSheetDraggingWhenScrolling
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.utils.areNotificationsEnabled
import app.zentalin.common.utils.openNotificationSettings
import app.zentalin.common.utils.shouldRequestInSettings
import app.zentalin.purchase.paywall.ui.maxCardWidth
import kotlinx.coroutines.delay

/**
 * Needs a NavController that knows the ShareOverview route, and a CompositionLocal providing the
 * sheet's close action. The activity is optional: when LocalActivity is null, the allow button
 * always takes the runtime-request path.
 */
@Composable
fun CreateInviteNotificationPermissionView(
    controller: NavController,
    onEvent: (CreateInviteUiEvent) -> Unit,
) {
    val activity = LocalActivity.current
    val context = LocalContext.current
    val closeBottomSheet = LocalCloseBottomSheet.current

    val lifecycleOwner = LocalLifecycleOwner.current
    // Collecting the lifecycle state flow as Compose state makes each lifecycle change recompose,
    // and so restarts the LaunchedEffect below.
    val lifecycleState by lifecycleOwner.lifecycle.currentStateFlow.collectAsState()

    // Set to true by the allow button before it leaves the app. On the next resume the screen then
    // moves on even if notifications are still off, for example when the user backs out of
    // settings without enabling them. It is held with remember, so it resets whenever this
    // composable leaves composition.
    var didJustAskForPermission by remember { mutableStateOf(false) }

    // Check on lifecycle resume if notifications got enabled
    LaunchedEffect(lifecycleState) {
        // Only RESUMED counts. Opening settings or the permission dialog moves the lifecycle away
        // from RESUMED, and coming back moves it to RESUMED again, which runs this check once
        // more.
        if (lifecycleState == Lifecycle.State.RESUMED) {
            // When notifications are already enabled at the first resumed composition, the screen
            // moves on to ShareOverview without any tap.
            if (context.areNotificationsEnabled() || didJustAskForPermission) {
                // The effect is keyed on lifecycleState, so a state change during these 200 ms
                // cancels it. Navigation only happens if the screen stays resumed for the whole
                // delay.
                delay(200)
                controller.navigate(CreateInviteSheetNavRoute.ShareOverview)
            }
        }
    }

    // Request the permission
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { isGranted ->
            // Continue whether or not the permission was granted
            controller.navigate(CreateInviteSheetNavRoute.ShareOverview)
        }
    )

    // One scroll state is shared by two users: the sheet-drag guard here and the headline column's
    // verticalScroll further down. Scrolling that column therefore does not drag the bottom sheet.
    val scrollState = rememberScrollState()
    PreventBottomSheetDraggingWhenScrolling(scrollState)

    // The footer holds both choices. The body layers the sample cards and the headline in one Box.
    Scaffold(
        topBar = {
            // In the sheet the header shows a close button that goes through the back dispatcher.
            NavigationHeader(
                title = stringResource(id = R.string.invites_list_new_invite),
            )
        },
        bottomBar = {
            FooterContainer {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Reports the refusal through onEvent before navigating, so the event is sent
                    // while this screen is still the current destination.
                    TextButton(
                        onClick = {
                            onEvent(CreateInviteUiEvent.DenyNotificationsInApp)
                            controller.navigate(CreateInviteSheetNavRoute.ShareOverview)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = Theme.colors.textGray,
                        )
                    ) {
                        Text(
                            stringResource(id = R.string.create_invite_notification_deny_notification),
                            style = Theme.types.display,
                            color = Theme.colors.textGray,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    // The flag is set before either branch runs, so the resume check treats any
                    // return to the app as the end of the ask.
                    ActionButton(
                        onClick = {
                            didJustAskForPermission = true

                            // Open the notification settings when the permission has to be granted there
                            val shouldRequestInSettings = activity?.let {
                                // Result depends on the activity and the POST_NOTIFICATIONS
                                // permission. A null activity falls through to false through the
                                // elvis operator.
                                it.shouldRequestInSettings(
                                    Manifest.permission.POST_NOTIFICATIONS
                                )
                            } ?: false

                            if (shouldRequestInSettings) {
                                // The settings path has no result callback. Continuing relies on
                                // the resume effect seeing didJustAskForPermission as true.
                                context.openNotificationSettings()
                            } else {
                                // The launcher's result callback navigates to ShareOverview
                                // whether isGranted is true or false.
                                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            }
                        },
                        text = stringResource(id = R.string.create_invite_notification_allow_notification),
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        },
        containerColor = Theme.colors.backgroundSecondary
    ) { padding ->
        var headerHeight by remember { mutableStateOf(0.dp) }

        // Children of the Box are drawn in order. The centered card column sits underneath, and
        // the scrollable headline column is drawn over it, filling the full height.
        Box {
            // Notifications
            Column(
                Modifier
                    .padding(padding)
                    .padding(top = headerHeight)
                    .maxCardWidth()
                    .fillMaxWidth()
                    .align(Alignment.Center),
                verticalArrangement = Arrangement.spacedBy(Theme.dimens.contentPadding),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Notification 1/2/3
                NotificationExample(
                    stringResource(R.string.create_invite_notification_emma_title),
                    stringResource(R.string.create_invite_notification_emma_text)
                )
                NotificationExample(
                    stringResource(R.string.create_invite_notification_david_title),
                    stringResource(R.string.create_invite_notification_david_text)
                )
                NotificationExample(
                    stringResource(R.string.create_invite_notification_abby_title),
                    stringResource(R.string.create_invite_notification_abby_text)
                )
            }

            // Read during composition because the onGloballyPositioned callback is not composable
            // and cannot read LocalDensity itself.
            val density = LocalDensity.current

            // Bell and headline
            CenteredColumn(
                modifier = Modifier
                    .fillMaxHeight()
                    .verticalScroll(scrollState),
                contentModifier = Modifier
                    .padding(padding)
                    .padding(horizontal = Theme.dimens.contentPadding)
            ) {
                Row(
                    modifier = Modifier
                        .padding(top = Theme.dimens.contentPadding)
                        .padding(horizontal = Theme.dimens.contentPadding)
                        .onGloballyPositioned { coordinates ->
                            val height = coordinates.size.height
                            // Converts the row's pixel height to dp. For example, 144 px at
                            // density 3.0 becomes 48.dp. Writing the state recomposes the card
                            // column with that top padding. On the first frame the value is still
                            // 0.dp, so the cards start without the offset.
                            headerHeight = with(density) { height.toDp() }
                        },
                    horizontalArrangement = Arrangement.spacedBy(Theme.dimens.mediumContentPadding),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.icon_bell_for_invite),
                        contentDescription = null,
                        tint = Theme.colors.buttonDestructive,
                    )
                    // Allowed two lines, so a longer headline makes the row taller. The measured
                    // height then grows and the cards shift down further.
                    Text(
                        stringResource(R.string.create_invite_notification_notification_text),
                        style = Theme.types.display,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 2
                    )
                }
            }
        }
    }
}

/**
 * Draws one fake system-style notification card: the app icon, a bold title, one line of text and
 * a "now" label, all at a fixed 62.dp height. The caller's modifier comes before the fixed height
 * and full width.
 */
@Composable
fun NotificationExample(title: String, text: String, modifier: Modifier = Modifier) {
    val backgroundDrawable: Int
    val timeTextColor: Color
    // Chooses between the light and dark background drawables and the time color from the system
    // dark-theme setting, not from the app Theme. In both cases the time color is the base color
    // at 40% alpha.
    if (isSystemInDarkTheme()) {
        backgroundDrawable = R.drawable.notification_background_dark
        timeTextColor = Color.White.copy(alpha = .4f)
    } else {
        backgroundDrawable = R.drawable.notification_background
        timeTextColor = Color.Black.copy(alpha = .4f)
    }
    // The nine-patch drawable stretches to the full width while the height stays fixed at 62.dp.
    NinePatchBackground(
        modifier = modifier
            .height(62.dp)
            .fillMaxWidth(),
        drawableRes = backgroundDrawable
    ) {
        // A vertical padding of 13.dp on each side leaves 62 − 26 = 36.dp of inner height. This
        // matches the 36.dp icon, so the icon fills the row vertically.
        Row(
            Modifier
                .fillMaxSize()
                .padding(vertical = 13.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Modifier order matters here. The start padding is applied first, so the rounded clip
            // covers only the 36.dp image area and not the 12.dp inset.
            Image(
                painter = painterResource(R.drawable.ic_zentalin_app),
                modifier = Modifier
                    .padding(start = 12.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .size(36.dp),
                contentDescription = null
            )

            // Weight 1f gives the text column all the width the icon and time label leave over.
            // Long titles or texts ellipsize on one line instead of pushing "now" out of the row.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    title,
                    style = Theme.types.smallDetail,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    text,
                    style = Theme.types.smallDetail,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }

            // Aligned to the top of the row instead of its center, with a 16.dp end inset from the
            // card edge.
            Text(
                stringResource(R.string.create_invite_notification_now),
                style = Theme.types.smallDetail,
                color = timeTextColor,
                modifier = Modifier
                    .align(Alignment.Top)
                    .padding(end = 16.dp)
            )
        }
    }
}
