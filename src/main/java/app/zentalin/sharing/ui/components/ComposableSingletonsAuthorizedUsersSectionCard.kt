/*
 * Keeps composable lambdas for the authorized-users section card as single stored values: a dot
 * and a detail icon drawn with theme colors, and two lambdas that show the card in a Surface with
 * sample users. Theme colors and the drawable are resolved each time a lambda runs in composition,
 * not when the object is created.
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
import app.zentalin.sharing.domain.models.AuthorizedUser
import app.zentalin.sharing.ui.invites.list.MangeInvitesPreviewContentUiState

object ComposableSingletonsAuthorizedUsersSectionCard {
    // Small round indicator in the destructive button color
    internal val destructiveDot: @Composable () -> Unit = {
        Box(Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(Theme.colors.buttonDestructive))
    }

    /**
     * The RowScope receiver limits calls to row content, and a null content description leaves the
     * icon out of accessibility announcements.
     */
    internal val detailIcon: @Composable RowScope.() -> Unit = {
        Icon(painter = painterResource(id = R.drawable.icon_detail),
            contentDescription = null,
            tint = Theme.colors.imageSecondary)
    }

    private val previewSurface: @Composable () -> Unit = {
        Surface {
            // Item clicks are ignored, so the sample list only renders.
            AuthorizedUsersSectionCard(
                modifier = Modifier.padding(20.dp),
                list = MangeInvitesPreviewContentUiState.authorizedUsers,
                onItemClick = { _: AuthorizedUser -> },
            )
        }
    }

    /**
     * Builds the same card, padding and sample list as previewSurface.
     */
    private val secondPreviewSurface: @Composable () -> Unit = {
        Surface {
            AuthorizedUsersSectionCard(
                modifier = Modifier.padding(20.dp),
                list = MangeInvitesPreviewContentUiState.authorizedUsers,
                onItemClick = { _: AuthorizedUser -> },
            )
        }
    }
}
