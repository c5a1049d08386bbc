/*
 * Builds sample content for the calendar permission selection screen. The sample has one own
 * calendar and two shared calendars from PreviewData, placed in a Setup state and shown with a
 * handler that does nothing. sheetLambda shows that content inside a SuperSheet, and iconLambda
 * draws the share-notes drawable.
 */
package app.zentalin.sharing.ui.invites.create

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.navigation.compose.rememberNavController
import app.zentalin.R
import app.zentalin.common.ui.components.sheets.SuperSheet
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.utils.Constants

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsCreateInvitePermissionSelectionView {
    val permissionSelectionLambda: @Composable () -> Unit =
        @Composable {
            val previewData = PreviewData
            val ownCalendars = listOf(previewData.jobCalendar)
            // The second shared entry is a copy of eventCalendar with its own name and palette
            // color, so the list shows two distinct shared rows. Index 3 requires the palette to
            // have at least four entries, and the cast requires that entry to be a String.
            val sharedCalendars =
                listOf(
                    previewData.eventCalendar,
                    previewData.eventCalendar.copy(
                        name = "Birthdays",
                        color = Constants.COLORS_SHARED_CALENDARS[3] as String,
                    ),
                )
            val uiState =
                CreateInviteUiState.Setup(
                    ownCalendars = ownCalendars,
                    sharedCalendars = sharedCalendars,
                )
            CreateInvitePermissionSelectionView(
                uiState = uiState,
                onUiEvent = { },
                navController = rememberNavController()
            )
        }

    val sheetLambda: @Composable () -> Unit =
        @Composable {
            SuperSheet(
                onDismiss = {},
                content = permissionSelectionLambda,
            )
        }

    val iconLambda: @Composable () -> Unit =
        @Composable {
            // A null contentDescription marks the image as decorative, so accessibility services
            // skip it.
            Image(
                painter = painterResource(id = R.drawable.icon_share_notes),
                contentDescription = null,
            )
        }
}
