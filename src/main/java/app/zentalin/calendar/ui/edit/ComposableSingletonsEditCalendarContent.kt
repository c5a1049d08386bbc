/*
 * Holds composable lambdas that serve as animated content and as previews of the calendar edit
 * screen. Two of them receive an AnimatedContentScope and a target value and draw either a
 * one-line name or a colour swatch. The other four each build an EditCalendarUiState from
 * PreviewData calendars and render EditCalendarContent with a no-op event handler and a fresh nav
 * controller.
 */
package app.zentalin.calendar.ui.edit

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
 * The AnimatedContentScope is ignored. The name is kept on one line and cut with an ellipsis when
 * it is wider than the space it is given.
 */
val lambda1090006811: @Composable (AnimatedContentScope, String) -> Unit =
    { _, updatedName ->
        Text(
            text = updatedName,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
    }

/**
 * Clip comes before background in the chain, so the colour fills only the 18 dp circle rather than
 * a square.
 */
val lambda1662740546: @Composable (AnimatedContentScope, Color) -> Unit =
    { _, updatedColor ->
        Box(
            modifier = Modifier
                .clip(CircleShape)
                .size(18.dp)
                .background(updatedColor)
        )
    }

/**
 * The second argument is a copy of jobCalendar with only its id replaced, and the third is the
 * unmodified jobCalendar, so the two differ by id alone; both text fields carry sample sync lines.
 */
val lambda725644294: @Composable () -> Unit = {
    val uiState = EditCalendarUiState(
        false,
        PreviewData.jobCalendar.copy(
            id = CalendarId("8989")
        ),
        PreviewData.jobCalendar,
        emptyList(),
        "Sync Status: Active",
        "Last Sync: 24.12.2024 16:00",
        EditCalendarUiState.Inputs(),
    )
    EditCalendarContent(
        uiState = uiState,
        onEvent = remember { { _: EditCalendarUiEvent -> } },
        navController = rememberNavController()
    )
}

/**
 * The same jobCalendar instance is passed twice and both text fields are empty, so the two
 * calendar arguments are identical.
 */
val lambda762235439: @Composable () -> Unit = {
    val uiState = EditCalendarUiState(
        false,
        PreviewData.jobCalendar,
        PreviewData.jobCalendar,
        emptyList(),
        "",
        "",
        EditCalendarUiState.Inputs(),
    )
    EditCalendarContent(
        uiState = uiState,
        onEvent = remember { { _: EditCalendarUiEvent -> } },
        navController = rememberNavController()
    )
}

/**
 * Both calendar arguments are separate copies with the same replaced id, so they are equal by
 * value but are not the same object.
 */
val lambda1778345500: @Composable () -> Unit = {
    val uiState = EditCalendarUiState(
        false,
        PreviewData.eventCalendar.copy(
            id = CalendarId("8989")
        ),
        PreviewData.eventCalendar.copy(
            id = CalendarId("8989")
        ),
        emptyList(),
        "",
        "",
        EditCalendarUiState.Inputs(),
    )
    EditCalendarContent(
        uiState = uiState,
        onEvent = remember { { _: EditCalendarUiEvent -> } },
        navController = rememberNavController()
    )
}

/**
 * Only the third argument gets the long name. The user list comes from the invites preview state
 * instead of being empty.
 */
val lambda390357167: @Composable () -> Unit = {
    val uiState = EditCalendarUiState(
        false,
        PreviewData.eventCalendar,
        PreviewData.eventCalendar.copy(
            name = "Suuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuu"
        ),
        mangeInvitesPreviewContentUiState.authorizedUsers,
        "",
        "",
        EditCalendarUiState.Inputs(),
    )
    EditCalendarContent(
        uiState = uiState,
        onEvent = remember { { _: EditCalendarUiEvent -> } },
        navController = rememberNavController()
    )
}
