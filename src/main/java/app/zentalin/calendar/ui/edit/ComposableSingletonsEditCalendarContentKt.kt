/*
 * Holds composable lambdas as long-lived field values, so each is built once and reused rather
 * than recreated wherever it is used. Two of them take an AnimatedContentScope and a target value,
 * which suits an animated-content block: one draws a string on a single line and cuts it with an
 * ellipsis, and the other fills an 18 dp circle with the given Color. The other four render
 * EditCalendarContent with a fixed EditCalendarUiState built from PreviewData, a handler that
 * ignores every event, and a NavController made by rememberNavController inside the composition.
 * These four states differ only in calendar kind, ids, name, users and sync texts.
 */
package app.zentalin.calendar.ui.edit

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.rememberNavController
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.sharing.ui.invites.list.mangeInvitesPreviewContentUiState

/**
 * All fields are assigned when the object is first initialized and are never reassigned, so every
 * reader gets the same lambda instances.
 */
internal object `ComposableSingletons$EditCalendarContentKt` {
    /**
     * For animation from Jetpack Compose
     */
    internal val `lambda$-1090006811` = composableLambdaInstance(
        -1090006811, false,
        @Composable { animatedContentScope: AnimatedContentScope, it: String ->
            Text(
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                text = it,
            )
        })

    /**
     * For animation from Jetpack Compose
     */
    internal val `lambda$-1662740546` = composableLambdaInstance(
        -1662740546,
        false,
        @Composable { animatedContentScope: AnimatedContentScope, it: Color ->
            Box(
                Modifier
                    .clip(
                        shape = CircleShape,
                    )
                    .size(size = 18.dp)
                    .background(
                        color = it,
                    )
            )
        })

    /**
     * Job calendar where initialCalendar differs from modifiedCalendar only by its replaced id.
     * Both sync texts are filled, so this is the one variant whose sync status and last-sync lines
     * get non-empty text.
     */
    val `lambda$725644294` = composableLambdaInstance(725644294,
        false,
        @Composable {

            // onEvent discards every event, so edits or taps in this rendering never change the
            // state built here.
            EditCalendarContent(
                state = EditCalendarUiState(
                    isSaving = false,
                    initialCalendar = PreviewData.jobCalendar.copy(
                        id = CalendarId("8989"),
                    ),
                    modifiedCalendar = PreviewData.jobCalendar,
                    authorizedUsers = listOf(),
                    syncStatusText = "Sync Status: Active",
                    lastSyncText = "Last Sync: 24.12.2024 16:00",
                    inputs = EditCalendarUiState.Inputs()
                ),
                onEvent = {

                },
                navController = rememberNavController()
            )
        }
    )

    /**
     * The same PreviewData.jobCalendar instance is both the initial and the modified calendar,
     * with no authorized users and empty sync texts.
     */
    val `lambda$-762235439` = composableLambdaInstance(-762235439,
        false,
        @Composable { ->
            EditCalendarContent(
                state = EditCalendarUiState(
                    isSaving = false,
                    initialCalendar = PreviewData.jobCalendar,
                    modifiedCalendar = PreviewData.jobCalendar,
                    authorizedUsers = listOf(),
                    syncStatusText = "",
                    lastSyncText = "",
                    inputs = EditCalendarUiState.Inputs()
                ),
                onEvent = { _ ->

                },
                navController = rememberNavController()
            )
        })

    /**
     * Event calendar where both calendars are separate copies given the same id and otherwise
     * matching PreviewData.eventCalendar. The field after this one changes only the modified
     * calendar's name, to a long unbroken string, and takes its authorized users from
     * mangeInvitesPreviewContentUiState.
     */
    val `lambda$-1778345500` = composableLambdaInstance(-1778345500,
        false,
        @Composable { ->
            EditCalendarContent(
                state = EditCalendarUiState(
                    isSaving = false,
                    initialCalendar = PreviewData.eventCalendar.copy(id = CalendarId("8989")),
                    modifiedCalendar = PreviewData.eventCalendar.copy(id = CalendarId("8989")),
                    authorizedUsers = listOf(),
                    syncStatusText = "",
                    lastSyncText = "",
                    inputs = EditCalendarUiState.Inputs()
                ),
                onEvent = { _ ->

                },
                navController = rememberNavController()
            )
        })

    /**
     * Preview long name
     */
    val `lambda$390357167` = composableLambdaInstance(390357167,
        false,
        @Composable { ->
            EditCalendarContent(
                state = EditCalendarUiState(
                    isSaving = false,
                    initialCalendar = PreviewData.eventCalendar,
                    modifiedCalendar = PreviewData.eventCalendar.copy(name = "Suuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuu"),
                    authorizedUsers = mangeInvitesPreviewContentUiState.authorizedUsers,
                    syncStatusText = "",
                    lastSyncText = "",
                    inputs = EditCalendarUiState.Inputs()
                ),
                onEvent = { _ ->

                },
                navController = rememberNavController()
            )
        })

}
