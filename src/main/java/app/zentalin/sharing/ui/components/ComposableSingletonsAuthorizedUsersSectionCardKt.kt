/*
 * Holds composable lambdas as fields of one object so callers share the same instances instead of
 * creating new ones. One field draws a small dot in the destructive colour and another draws a
 * detail icon for use inside a Row. The remaining fields build preview content: each card lambda
 * renders AuthorizedUsersSectionCard with 20dp padding, the preview state's authorized users and a
 * no-op callback. Each surface lambda then hosts its matching card.
 */
package app.zentalin.sharing.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.common.ui.theme.Theme
import app.zentalin.sharing.ui.invites.list.MangeInvitesPreviewContentUiState

/**
 * Shared composable lambdas used by AuthorizedUsersSectionCard.
 */
object ComposableSingletonsAuthorizedUsersSectionCardKt {
    // Small circular indicator in the destructive button color
    internal val destructiveDot: @Composable () -> Unit = {
        Box(
            Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(Theme.colors.buttonDestructive),
        )
    }

    // Detail icon
    internal val detailIcon: @Composable RowScope.() -> Unit = {
        Icon(painterResource(R.drawable.icon_detail), null)
    }

    // Preview content: card with the preview's authorized users
    private val previewCard: @Composable () -> Unit = {
        AuthorizedUsersSectionCard(
            Modifier.padding(20.dp),
            MangeInvitesPreviewContentUiState.authorizedUsers,
            {},
        )
    }

    /**
     * Passes previewCard as the Surface's content, so the card draws on Surface's default
     * background and content colour rather than on whatever sits behind it.
     */
    private val previewSurface: @Composable () -> Unit = {
        Surface(content = previewCard)
    }

    // Preview content: card with the preview's authorized users
    private val secondPreviewCard: @Composable () -> Unit = {
        AuthorizedUsersSectionCard(
            Modifier.padding(20.dp),
            MangeInvitesPreviewContentUiState.authorizedUsers,
            {},
        )
    }

    /**
     * Same as previewSurface but hosting secondPreviewCard, which builds an identical card with
     * the same sample users.
     */
    private val secondPreviewSurface: @Composable () -> Unit = {
        Surface(content = secondPreviewCard)
    }
}
