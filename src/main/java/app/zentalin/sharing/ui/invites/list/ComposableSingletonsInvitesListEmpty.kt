package app.zentalin.sharing.ui.invites.list

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import app.zentalin.common.ui.components.bars.NavigationHeader

/**
 * Composable lambdas used by the empty invites list.
 */
internal object ComposableSingletonsInvitesListEmpty {

    /**
     * Navigation header with default content.
     */
    internal val lambda_1468158123: @Composable () -> Unit = {
        NavigationHeader(
            showDivider = false,
        )
    }

    /**
     * Preview of [InvitesListEmpty] with an empty state.
     */
    private val lambda_1445116693: @Composable () -> Unit = {
        InvitesListEmpty(
            uiState = InvitesListUiState.Empty(),
            onUiEvent = {},
            hasTopBar = true,
            tableMaxWidthPadding = 0.dp,
        )
    }

    /**
     * Preview that shows [lambda_1445116693] inside a `Surface`.
     */
    private val lambda_1931162384: @Composable () -> Unit = {
        Surface(
            content = lambda_1445116693,
        )
    }

}
