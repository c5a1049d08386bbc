/*
 * Renders the sharing tab as one scrolling list of connected users, active invite cards and, at
 * the end, either a retry block or a new-invite button. It also shows a stop-confirmation dialog
 * and two bottom sheets. Every user action becomes an InvitesListUiEvent passed to handleUiEvent,
 * and the dialog and sheets appear only while the Content state carries inviteForStop,
 * inviteForAccepted or inviteForShare. Changes in tab visibility trigger either a refresh or a
 * read notification, and leaving composition sends the read notification again. Each invite card
 * keeps its own local state for the expiry label and the copy feedback.
 */
package app.zentalin.sharing.ui.invites.list

import androidx.compose.material3.ExperimentalMaterial3Api
import android.content.ClipData
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.components.AddButton
import app.zentalin.common.ui.components.CardHeader
import app.zentalin.common.ui.components.SmallActionButton
import app.zentalin.common.ui.components.bars.HeaderContainer
import app.zentalin.common.ui.compose.CountdownContainer
import app.zentalin.common.ui.compose.dropShadow
import app.zentalin.common.ui.compose.tableMaxWidth
import app.zentalin.common.ui.dialog.MessageDialog
import app.zentalin.common.ui.dialog.MessageDialogButton
import app.zentalin.common.ui.theme.Theme
import app.zentalin.sharing.domain.CalendarSharingPermission
import app.zentalin.sharing.domain.models.AuthorizedUser
import app.zentalin.sharing.domain.models.AuthorizedUserId
import app.zentalin.sharing.domain.models.Invite
import app.zentalin.sharing.ui.components.AuthorizedUserWithPermissionItem
import app.zentalin.sharing.ui.components.AuthorizedUsersSectionCard
import app.zentalin.sharing.ui.invites.InviteJoinedUsersSheet
import app.zentalin.sharing.ui.invites.ShareInviteSheet
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch

/**
 * Sample Content state with two invites, three connected users and a joined-user map for the first
 * token only. The first invite expires Int.MAX_VALUE milliseconds after creation, about 24.8 days,
 * so it renders as active. The second expired 20,000,000 ms earlier, about 5.5 hours, so it starts
 * with the expired label and a disabled stop button. Token "999888" has no entry in
 * authorizedUsersPerInvite, so its card shows 0 joined and its joined button is disabled, even
 * though its accepted list holds two ids.
 */
val MangeInvitesPreviewContentUiState = InvitesListUiState.Content(
    invites = listOf(
        Invite(
            token = "abc123",
            inviteUrl = "https://invites.example/i/abc123",
            downloadUrl = "https://invites.example/dl",
            tokenExpiresAt = Date(Date().time + Int.MAX_VALUE.toLong()),
            accepted = listOf(
                AuthorizedUserId("1"),
                AuthorizedUserId("2"),
            ),
            readPermissions = listOf(
                CalendarSharingPermission.NOTES,
            ),
            calendarIds = listOf(
                Calendar.DefaultJobCalendarId,
                Calendar.DefaultEventCalendarId,
            ),
        ),
        Invite(
            token = "999888",
            inviteUrl = "https://invites.example/i/999888",
            downloadUrl = "https://invites.example/dl",
            tokenExpiresAt = Date(Date().time - 20000000),
            accepted = listOf(
                AuthorizedUserId("1"),
                AuthorizedUserId("2"),
            ),
            readPermissions = listOf(CalendarSharingPermission.NOTES),
            calendarIds = listOf(
                Calendar.DefaultJobCalendarId,
                Calendar.DefaultEventCalendarId,
            ),
        )
    ),
    authorizedUsers = listOf(
        AuthorizedUserWithPermissionItem(
            authorizedUser = AuthorizedUser(
                userId = AuthorizedUserId("1"),
                firstName = "John",
                lastName = "Doe",
                unread = false,
                readPermissions = emptyList(),
                calendarIds = listOf(
                    Calendar.DefaultJobCalendarId,
                    Calendar.DefaultEventCalendarId,
                ),
            ),
            permissionsText = "Permission Text"
        ),
        AuthorizedUserWithPermissionItem(
            authorizedUser = AuthorizedUser(
                userId = AuthorizedUserId("2"),
                firstName = "Jane",
                lastName = "Doe",
                unread = false,
                readPermissions = listOf(CalendarSharingPermission.NOTES),
                calendarIds = listOf(Calendar.DefaultJobCalendarId),
            ),
            permissionsText = "Permission Text"
        ),
        AuthorizedUserWithPermissionItem(
            authorizedUser = AuthorizedUser(
                userId = AuthorizedUserId("4"),
                firstName = "Will",
                lastName = "Smith",
                unread = false,
                readPermissions = listOf(CalendarSharingPermission.NOTES),
                calendarIds = listOf(
                    Calendar.DefaultJobCalendarId,
                    Calendar.DefaultEventCalendarId,
                ),
            ),
            permissionsText = "Permission Text"
        )
    ),
    authorizedUsersPerInvite = mapOf(
        "abc123" to listOf(
            AuthorizedUserWithPermissionItem(
                authorizedUser = AuthorizedUser(
                    userId = AuthorizedUserId("1"),
                    firstName = "John",
                    lastName = "Doe",
                    unread = false,
                    readPermissions = emptyList(),
                    calendarIds = listOf(
                        Calendar.DefaultJobCalendarId,
                        Calendar.DefaultEventCalendarId,
                    ),
                ),
                permissionsText = null
            ),
            AuthorizedUserWithPermissionItem(
                authorizedUser = AuthorizedUser(
                    userId = AuthorizedUserId("2"),
                    firstName = "Jane",
                    lastName = "Doe",
                    unread = false,
                    readPermissions = listOf(CalendarSharingPermission.NOTES),
                    calendarIds = listOf(Calendar.DefaultJobCalendarId),
                ),
                permissionsText = null
            )
        )
    )
)

/**
 * Stateless screen body. All data comes from content and all changes go out through handleUiEvent.
 * The caller owns the LazyListState, so scroll position survives recomposition, and bottomPadding
 * is added below the last list item.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InvitesListContent(
    handleUiEvent: (InvitesListUiEvent) -> Unit,
    content: InvitesListUiState.Content,
    isTabVisible: Boolean,
    state: LazyListState,
    bottomPadding: Dp
) {
    // Can be null. Both user-detail events below are sent only when an activity is present, so a
    // null activity turns those taps into no-ops.
    val activity = LocalActivity.current

    // Restarts whenever isTabVisible changes and also runs on first composition. A screen first
    // composed while hidden therefore sends SendAuthorizedUsersRead at once, without any earlier
    // refresh.
    LaunchedEffect(isTabVisible) {
        if (isTabVisible) {
            // Tab became visible - refresh invites
            handleUiEvent(InvitesListUiEvent.RefreshActiveInvites)
        } else {
            // Tab is now hidden
            handleUiEvent(InvitesListUiEvent.SendAuthorizedUsersRead)
        }
    }

    // Keyed on Unit, so this is registered once and fires only when the screen leaves composition.
    // If the tab was hidden just before disposal, SendAuthorizedUsersRead is sent both here and by
    // the effect above.
    DisposableEffect(Unit) {
        onDispose {
            // Cleanup when this composable is completely removed
            handleUiEvent(InvitesListUiEvent.SendAuthorizedUsersRead)
        }
    }

    // The header's add button and the list's new-invite button send the same
    // ShowCreateInviteSheet(true) event.
    Scaffold(
        topBar = {
            SharingTabHeader(
                onCreateInvite = {
                    handleUiEvent(InvitesListUiEvent.ShowCreateInviteSheet(true))
                }
            )

        },
        containerColor = Theme.colors.backgroundSecondary
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            state = state,
            contentPadding = PaddingValues(
                start = Theme.dimens.contentPadding,
                end = Theme.dimens.contentPadding,
                bottom = bottomPadding
            ),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The connected-users headline, card and divider are added together, so an empty
            // authorizedUsers list removes all three items.
            if (content.authorizedUsers.isNotEmpty()) {
                // Stable keys let animateItem animate these rows when the sections above them
                // appear or disappear.
                item(
                    key = "headline_authorized_users",
                    contentType = "Headline"
                ) {
                    Text(
                        text = stringResource(R.string.invites_list_connected),
                        modifier = Modifier
                            .animateItem()
                            .fillMaxWidth()
                            .tableMaxWidth()
                            .padding(
                                end = Theme.dimens.contentPadding,
                            ),
                        style = Theme.types.headline,
                    )
                }
                // The whole user list is a single lazy item, so the card composes every user at
                // once rather than lazily per row.
                item(
                    key = "authorized_users",
                    contentType = "AuthorizedUsers"
                ) {
                    // onItemVisible reports each user shown in the card as AuthorizedUserSeen.
                    // These reports pair with the SendAuthorizedUsersRead events sent when the tab
                    // is hidden or disposed.
                    AuthorizedUsersSectionCard(
                        list = content.authorizedUsers,
                        modifier = Modifier
                            .tableMaxWidth()
                            .animateItem(),
                        onItemVisible = { user ->
                            handleUiEvent(InvitesListUiEvent.AuthorizedUserSeen(user))
                        },
                        onItemClick = { user ->
                            activity?.let {
                                // The details event carries the activity, so the handler receives
                                // a live Activity instance along with the user id.
                                handleUiEvent(InvitesListUiEvent.ShowAuthorizedUserDetails(it, user.userId))
                            }
                        }
                    )
                }

                // Has no key or contentType, so Compose falls back to a position-based key for
                // this divider.
                item {
                    HorizontalDivider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .tableMaxWidth(),
                        thickness = 1.dp,
                        color = Theme.colors.line.copy(alpha = 0.1f)
                    )
                }
            }


            // The invites headline appears only when at least one invite exists. The invite cards
            // themselves come from itemsIndexed below, which adds nothing for an empty list.
            if (content.invites.isNotEmpty()) {
                item(
                    key = "headline_invites",
                    contentType = "headline"
                ) {
                    Text(
                        text = stringResource(R.string.invites_list_active_invites),
                        modifier = Modifier
                            .animateItem()
                            .fillMaxWidth()
                            .tableMaxWidth()
                            .padding(
                                end = Theme.dimens.contentPadding,
                            ),
                        style = Theme.types.headline,
                    )
                }
            }
            // Keys are invite tokens, and LazyColumn rejects duplicate keys. Tokens must therefore
            // be unique within content.invites and must not collide with the fixed string keys
            // used by other items.
            itemsIndexed(
                items = content.invites,
                key = { _, invite -> invite.token },
            ) { index, invite ->
                val joinedUsers by remember(invite, content.authorizedUsersPerInvite) {
                    // remember is keyed on the invite and on the map instance, so a new map from a
                    // new state recomputes the lookup. derivedStateOf reads no snapshot state
                    // here, so it does not recompute on its own.
                    derivedStateOf {
                        // Missing tokens yield an empty list. For example, token "999888" in the
                        // sample state maps to no entry, so the card shows 0 joined.
                        content.authorizedUsersPerInvite[invite.token] ?: emptyList()
                    }
                }
                // Card taps select the invite for sharing. The stop button only raises StopInvite;
                // the confirmation dialog appears later, once the state sets inviteForStop.
                ActiveInviteItem(
                    invite = invite,
                    onClick = {
                        handleUiEvent(InvitesListUiEvent.SelectInviteForShare(invite))
                    },
                    onStop = {
                        handleUiEvent(InvitesListUiEvent.StopInvite(invite))
                    },
                    onShowJoined = {
                        handleUiEvent(InvitesListUiEvent.ViewAcceptedForInvite(invite))
                    },
                    subtitle = pluralStringResource(
                        R.plurals.invites_list_subtitle_text,
                        invite.readPermissions.size,
                        invite.readPermissions.size,
                        invite.calendarIds.size
                    ),
                    list = joinedUsers,
                    modifier = Modifier
                        .animateItem()
                        .fillMaxWidth()
                        .tableMaxWidth()
                        .padding(
                            end = Theme.dimens.contentPadding,
                            bottom = 30.dp
                        ),
                )
            }

            // When a refresh error is present it replaces the new-invite button, so that button is
            // unavailable until refreshError is null again.
            if (content.refreshError != null) {
                item {
                    Column(
                        modifier = Modifier
                            .tableMaxWidth()
                            .animateItem()
                            .padding(
                                bottom = 30.dp
                            ),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(Theme.dimens.contentPadding)
                    ) {
                        // Shows the error's own message when it has one and the generic cloud
                        // error string otherwise.
                        Text(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(
                                    horizontal = Theme.dimens.contentPadding,
                                ),
                            text = content.refreshError.message ?: stringResource(R.string.cloud_error),
                            style = Theme.types.normal,
                            textAlign = TextAlign.Center
                        )
                        // The retry sends the same RefreshActiveInvites event as the tab becoming
                        // visible. refreshRetryLoading controls the button's spinner.
                        SmallActionButton(
                            text = stringResource(R.string.Retry),
                            isLoading = content.refreshRetryLoading,
                            onClick = {
                                handleUiEvent(InvitesListUiEvent.RefreshActiveInvites)
                            },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            } else {
                // Shown only when there is no refresh error.
                item(
                    key = "new_invite_button",
                    contentType = "NewInviteButton"
                ) {
                    ActionButton(
                        text = stringResource(R.string.invites_list_new_invite),
                        modifier = Modifier
                            .tableMaxWidth()
                            .animateItem()
                            .padding(
                                horizontal = Theme.dimens.contentPadding,
                            )
                            .padding(
                                bottom = 30.dp
                            ),
                        onClick = {
                            handleUiEvent(InvitesListUiEvent.ShowCreateInviteSheet(true))
                        }
                    )
                }
            }
        }

        // The dialog is always composed and toggled through its visible flag, driven by
        // inviteForStop in the state.
        val showStopDialog = content.inviteForStop != null
        val stopMessageText = stringResource(R.string.invites_list_stop_message_text)
        val stopMessageTitle = stringResource(R.string.invites_list_stop_message_title)
        // Both Cancel and dismiss send StopInviteCanceled, so the handler sees one event however
        // the dialog is closed.
        MessageDialog(
            visible = showStopDialog,
            message = stopMessageText,
            title = stopMessageTitle,
            buttons = listOf(
                MessageDialogButton(
                    text = stringResource(R.string.invites_list_stop),
                    textColor = Theme.colors.textWhite,
                    backgroundColor = Theme.colors.buttonDestructive,
                    action = {
                        content.inviteForStop?.let {
                            // The invite is read from the state at click time. If inviteForStop is
                            // already null by then, the confirm button sends nothing.
                            handleUiEvent(InvitesListUiEvent.StopInviteConfirmed(it))
                        }
                    }
                ),
                MessageDialogButton(
                    text = stringResource(R.string.Cancel),
                    textColor = Theme.colors.textPrimary,
                    backgroundColor = Theme.colors.buttonGray,
                    action = {
                        handleUiEvent(InvitesListUiEvent.StopInviteCanceled)
                    }
                )
            ),
            onDismiss = {
                handleUiEvent(InvitesListUiEvent.StopInviteCanceled)
            }
        )

        // This scope is tied to the screen's composition, so the hide animation started from the
        // sheet is cancelled if the screen leaves composition.
        val scope = rememberCoroutineScope()
        // Created on every composition, whether or not the sheet is shown, so its state persists
        // between openings. skipPartiallyExpanded makes the sheet open straight to full height.
        val joinedSheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )
        val joinedInvite = content.inviteForAccepted
        // An invite with an empty accepted list never opens the sheet, even if inviteForAccepted
        // is set.
        if (joinedInvite != null && joinedInvite.accepted.isNotEmpty()) {
            // The sheet lists users from authorizedUsersPerInvite, not from accepted ids. It can
            // therefore be empty even when accepted is not, for example for token "999888" in the
            // sample state.
            val joinedInviteUsers = content.authorizedUsersPerInvite[joinedInvite.token] ?: emptyList()

            // onUserSeen feeds the same AuthorizedUserSeen event as the connected-users card.
            InviteJoinedUsersSheet(
                accepted = joinedInviteUsers,
                sheetState = joinedSheetState,
                onUserClick = { user ->
                    scope.launch { joinedSheetState.hide() }.invokeOnCompletion {
                        // Runs after the hide job finishes or is cancelled. The sheet therefore
                        // slides away before the state clears it, and the clear event is sent
                        // before the details event.
                        handleUiEvent(InvitesListUiEvent.ClearInviteForAccepted)
                        activity?.let {
                            handleUiEvent(InvitesListUiEvent.ShowAuthorizedUserDetails(it, user.userId))
                        }
                    }
                },
                onUserSeen = { user ->
                    handleUiEvent(InvitesListUiEvent.AuthorizedUserSeen(user))
                },
                onDismiss = {
                    handleUiEvent(InvitesListUiEvent.ClearInviteForAccepted)
                },
            )
        }


        // The share sheet is shown for as long as inviteForShare is non-null. Closing it clears
        // that field through ClearInviteForShare.
        content.inviteForShare?.let { invite ->
            ShareInviteSheet(
                invite = invite,
                onDismiss = {
                    handleUiEvent(InvitesListUiEvent.ClearInviteForShare)
                }
            )
        }
    }
}

/**
 * Fixed-height header row. The title has weight 1f, so it takes the remaining width and pushes the
 * add button to the end.
 */
@Composable
private fun SharingTabHeader(
    onCreateInvite: () -> Unit
) {
    HeaderContainer(
        content = {
            Row(
                modifier = Modifier
                    .height(dimensionResource(R.dimen.fragment_header_height))
                    .fillMaxWidth()
                    .padding(
                        start = Theme.dimens.contentPadding,
                        end = Theme.dimens.contentPadding,
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.sharing),
                    style = Theme.types.mainHeader
                )
                // Reuses the new-invite string as the accessibility description, matching the
                // list's new-invite button.
                AddButton(
                    onClick = onCreateInvite,
                    contentDescription = stringResource(R.string.invites_list_new_invite)
                )
            }
        }
    )
}

/**
 * Draws one invite card with the URL and copy control, the expiry countdown, a permissions
 * subtitle, and the joined and stop actions. list holds the joined users already resolved for this
 * invite's token.
 */
@Composable
private fun ActiveInviteItem(
    invite: Invite,
    list: List<AuthorizedUserWithPermissionItem>,
    subtitle: String,
    onClick: () -> Unit,
    onStop: () -> Unit,
    onShowJoined: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Remembered without keys, so it is evaluated once when the card enters composition and then
    // changes only through onExpired below. Because items are keyed by token, this state stays
    // with the same invite across list changes.
    val expired = remember { mutableStateOf(invite.tokenExpiresAt.time < System.currentTimeMillis()) }

    // The whole card is clickable and sends the share selection. The inner copy icon and the text
    // buttons handle their own clicks.
    Card(
        modifier = modifier.dropShadow(Theme.shadows.default, Theme.shapes.cardShape),
        shape = Theme.shapes.cardShape,
        colors = CardDefaults.cardColors(containerColor = Theme.colors.backgroundCard),
        onClick = onClick,
    ) {
        Column(
            modifier = Modifier.padding(Theme.dimens.tinyContentPadding),
            horizontalAlignment = Alignment.Start
        ) {
            // scope, clipboard and copied are created inside the header content, so their lifetime
            // follows the header's composition.
            CardHeader {
                val scope = rememberCoroutineScope()
                val clipboard = LocalClipboard.current
                // Never reset in this code. After the first copy, the icon stays as the check mark
                // and its click stays disabled while the card remains composed.
                val copied = remember { mutableStateOf(false) }
                Row(
                    modifier = Modifier.padding(Theme.dimens.smallContentPadding),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Lets the user select the URL by hand. MiddleEllipsis keeps the start and end
                    // of a long URL visible on one line.
                    SelectionContainer(modifier = Modifier.weight(1f)) {
                        Text(
                            text = invite.inviteUrl,
                            style = Theme.types.button,
                            fontWeight = FontWeight.SemiBold,
                            overflow = TextOverflow.MiddleEllipsis,
                            maxLines = 1
                        )
                    }
                    // Animates the swap between the copy icon and the check icon when copied flips
                    // from false to true.
                    AnimatedContent(targetState = copied.value) { isCopied ->
                        val painter: Painter
                        val tint: Color
                        // Painter and tint are chosen together, so the check icon always uses the
                        // positive colour and the copy icon uses the primary text colour.
                        if (isCopied) {
                            painter = painterResource(R.drawable.icon_copy_check)
                            tint = Theme.colors.buttonPositive
                        } else {
                            painter = painterResource(R.drawable.icon_copy)
                            tint = Theme.colors.textPrimary
                        }
                        // Uses the same content description in both states, so accessibility
                        // services announce Copy even after the copy has happened.
                        Icon(
                            painter = painter,
                            contentDescription = stringResource(R.string.Copy),
                            modifier = Modifier
                                .clickable(
                                    enabled = !copied.value,
                                    role = Role.Button,
                                    onClick = {
                                        scope.launch {
                                            // setClipEntry is a suspending call, which is why it
                                            // runs inside scope.launch. The URL is passed as both
                                            // the clip label and the clip text.
                                            clipboard.setClipEntry(
                                                ClipEntry(ClipData.newPlainText(invite.inviteUrl, invite.inviteUrl))
                                            )
                                            // Set only after setClipEntry returns, so a call that
                                            // throws or is cancelled leaves the icon unchanged.
                                            copied.value = true
                                        }
                                    }
                                )
                                .size(18.dp),
                            tint = tint
                        )
                    }
                }
            }
            Row(
                modifier = Modifier
                    .padding(horizontal = 15.dp)
                    .padding(top = 30.dp)
            ) {
                // Picks the label text from the same expired flag that disables the stop button.
                val textId = if (expired.value) R.string.invites_list_expired else R.string.invites_list_expires_in
                val textRed = Theme.colors.textRed
                val buttonIllustration = Theme.colors.buttonIllustration
                // Recomputed only when expired flips. Both the label and the countdown digits
                // share this colour: red once expired, the illustration colour before that.
                val textColor = remember(expired.value) { if (expired.value) textRed else buttonIllustration }
                Text(
                    modifier = Modifier.weight(1f),
                    text = stringResource(textId),
                    style = Theme.types.title, fontWeight = FontWeight.Bold,
                    color = textColor,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                // CountdownContainer formats the remaining time and hands each character to the
                // content. onExpired is the only place that marks this card as expired while it is
                // shown.
                CountdownContainer(
                    targetTimeMillis = invite.tokenExpiresAt.time,
                    onExpired = {
                        expired.value = true
                    },
                ) { part ->
                    Text(
                        text = part,
                        style = Theme.types.title, fontWeight = FontWeight.Bold,
                        color = textColor,
                    )
                }

            }
            // The subtitle comes from the caller's plural resource, whose form depends on the
            // number of read permissions.
            Row(
                modifier = Modifier
                    .padding(horizontal = 15.dp)
                    .padding(top = Theme.dimens.smallContentPadding)
            ) {
                Text(
                    text = subtitle,
                    style = Theme.types.smallDetail,
                    fontWeight = FontWeight.Bold,
                    color = Theme.colors.textGray
                )
            }

            // SpaceBetween places the joined button at the start and the stop button at the end of
            // the full-width row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = 15.dp
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Disabled when no joined users were resolved for this token, which also prevents
                // opening an empty sheet from here.
                TextButton(
                    onClick = onShowJoined,
                    contentPadding = PaddingValues(
                        horizontal = 15.dp,
                        vertical = 0.dp
                    ),
                    enabled = list.isNotEmpty()
                ) {
                    // The count is list.size, the resolved users, not invite.accepted.size. For
                    // example, two accepted ids with no map entry show "0" followed by the joined
                    // label.
                    Text(
                        text = list.size.toString() + " " + stringResource(R.string.invites_list_joined),
                        style = Theme.types.smallDetail,
                        fontWeight = FontWeight.Bold,
                        color = Theme.colors.textSecondary
                    )
                }

                // Disabled once the card has marked itself expired, either at first composition or
                // through the countdown's onExpired.
                TextButton(
                    onClick = onStop,
                    contentPadding = PaddingValues(
                        horizontal = 15.dp
                    ),
                    enabled = !expired.value
                ) {
                    Text(
                        text = stringResource(R.string.invites_list_stop),
                        style = Theme.types.smallDetail,
                        fontWeight = FontWeight.Bold,
                        color = Theme.colors.buttonDestructive
                    )
                }
            }
        }
    }
}
