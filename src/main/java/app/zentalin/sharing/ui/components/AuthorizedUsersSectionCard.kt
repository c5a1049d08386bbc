package app.zentalin.sharing.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardItemDivider
import app.zentalin.common.ui.compose.SectionCardItemHeight
import app.zentalin.common.ui.compose.onVisibilityChanged
import app.zentalin.common.ui.theme.Theme
import app.zentalin.sharing.domain.models.AuthorizedUser

@Composable
fun AuthorizedUserItem(
    item: AuthorizedUserWithPermissionItem,
    modifier: Modifier = Modifier,
    onItemClick: ((AuthorizedUser) -> Unit)? = null,
) {
    val authorizedUser = item.authorizedUser
    val textStyle =
        if (item.permissionsText != null) Theme.types.normal.copy(fontWeight = FontWeight.SemiBold) else Theme.types.normal
    val sectionCardItemHeight =
        if (item.permissionsText != null) SectionCardItemHeight.Default else SectionCardItemHeight.Smaller
    SectionCardItem(
        modifier = modifier,
        height = sectionCardItemHeight,
        text = "${authorizedUser.firstName} ${authorizedUser.lastName}",
        style = textStyle,
        subtitle = item.permissionsText,
        onClick = remember(authorizedUser, onItemClick) { { onItemClick?.invoke(authorizedUser) } },
        titleIcon = if (authorizedUser.unread) { { UnreadIndicatorIcon() } } else null,
        trailing = { SectionCardItemChevron() },
    )
}

@Composable
fun AuthorizedUsersSectionCard(
    modifier: Modifier = Modifier,
    list: List<AuthorizedUserWithPermissionItem>,
    onItemVisible: ((AuthorizedUser) -> Unit)? = null,
    onItemClick: ((AuthorizedUser) -> Unit)? = null,
) {
    SectionCard(modifier = modifier) {
        // remember inside forEach is keyed by call position, so reordering the list moves
        // remembered flags between users.
        list.forEach { item ->
            // Read users need no visibility callback
            var visibilityHandled = remember { !item.authorizedUser.unread }
            val itemModifier = Modifier.onVisibilityChanged { info ->
                if (info.isFullyVisible && !visibilityHandled && onItemVisible != null) {
                    onItemVisible.invoke(item.authorizedUser)
                    // Stops this modifier's closure from calling onItemVisible again; only a fully
                    // visible unread row triggers it.
                    visibilityHandled = true
                }
            }
            AuthorizedUserItem(
                item,
                modifier = itemModifier,
                onItemClick = onItemClick,
            )
            // Every row gets a divider, including the last.
            SectionCardItemDivider()
        }
    }
}
