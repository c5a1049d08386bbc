/*
 * Holds fixed composable pieces for the share step: a header with the share-invite title, a Retry
 * label, and four sheet-wrapped renderings of CreateInviteShareView. Two render Loading and two
 * render InviteError with a fixed exception, so each state appears twice with identical arguments.
 * Each view lambda is called only from its own SuperSheet lambda, whose dismiss callback is empty.
 */
package app.zentalin.sharing.ui.invites.create

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import app.zentalin.R
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.components.sheets.SuperSheet

object `ComposableSingletons$CreateInviteShareViewKt` {
    internal val `lambda$1047616700`: @Composable () -> Unit = {
        NavigationHeader(stringResource(R.string.share_invite_share_title))
    }

    /**
     * No style is passed, so the text takes its default style, unlike the decline label in the
     * notification-permission object.
     */
    internal val `lambda$-702778147`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.Retry)
        )
    }

    /**
     * Renders the Loading state with a remembered empty callback.
     */
    private val `lambda$-1423332369`: @Composable () -> Unit = {
        CreateInviteShareView(CreateInviteUiState.Loading, remember {{}})
    }

    /**
     * Wraps the Loading view above in a sheet that ignores dismissal.
     */
    private val `lambda$-337362393`: @Composable () -> Unit = {
        SuperSheet(
            onDismissRequest = remember {{}},
        ) { `lambda$-1423332369`() }
    }

    /**
     * InviteError carries a plain Exception whose message is the fixed text "Error message".
     */
    private val `lambda$-645602653`: @Composable () -> Unit = {
        CreateInviteShareView(CreateInviteUiState.InviteError(Exception("Error message")), remember {{}})
    }

    /**
     * Wraps the error view above in a sheet that ignores dismissal.
     */
    private val `lambda$-975198501`: @Composable () -> Unit = {
        SuperSheet(
            onDismissRequest = remember {{}},
        ) { `lambda$-645602653`() }
    }

    /**
     * Same arguments as the first Loading lambda.
     */
    private val `lambda$596429097`: @Composable () -> Unit = {
        CreateInviteShareView(CreateInviteUiState.Loading, remember {{}})
    }

    private val `lambda$-371468959`: @Composable () -> Unit = {
        SuperSheet(
            onDismissRequest = remember {{}},
        ) { `lambda$596429097`() }
    }

    /**
     * Same arguments as the first InviteError lambda.
     */
    private val `lambda$-1542903587`: @Composable () -> Unit = {
        CreateInviteShareView(CreateInviteUiState.InviteError(Exception("Error message")), remember {{}})
    }

    /**
     * Wraps the second error view; it mirrors the first error sheet.
     */
    private val `lambda$1016980245`: @Composable () -> Unit = {
        SuperSheet(
            onDismissRequest = remember {{}},
        ) { `lambda$-1542903587`() }
    }
}
