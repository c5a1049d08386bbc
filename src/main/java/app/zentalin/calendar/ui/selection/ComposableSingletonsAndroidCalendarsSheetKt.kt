/*
 * Keeps composable lambdas as properties of a singleton object, so each is built once on first
 * access and then reused. Three private ones render AndroidCalendarsSheetContent with a fixed
 * state and a handler that ignores every event. Those states are: no permission without rationale,
 * no permission with rationale, and a sample state from PreviewData. Two internal ones draw a
 * header titled from a string resource and a 42 dp pro tag image for a row.
 */
package app.zentalin.calendar.ui.selection

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.calendar.ui.AndroidCalendarsUiEvent
import app.zentalin.calendar.ui.AndroidCalendarsUiState
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.compose.PreviewData

/**
 * The backtick names hold dashes and a dollar sign, which the suppressed naming rule would flag.
 */
@Suppress("ObjectPropertyNaming")
object `ComposableSingletons$AndroidCalendarsSheetKt` {
    private var `lambda-156490440`: @Composable () -> Unit = @Composable {
        val s = AndroidCalendarsUiState.NoPermission(shouldShowRationale = false)
        val onAction: (AndroidCalendarsUiEvent) -> Unit = {}
        AndroidCalendarsSheetContent(uiState = s, onAction = onAction)
    }

    private var `lambda-386048125`: @Composable () -> Unit = @Composable {
        val s = AndroidCalendarsUiState.NoPermission(shouldShowRationale = true)
        val onAction: (AndroidCalendarsUiEvent) -> Unit = {}
        AndroidCalendarsSheetContent(uiState = s, onAction = onAction)
    }

    private var `lambda-837916376`: @Composable () -> Unit = @Composable {
        val s = PreviewData.androidCalendarState
        val onAction: (AndroidCalendarsUiEvent) -> Unit = {}
        AndroidCalendarsSheetContent(uiState = s, onAction = onAction)
    }

    internal var `lambda-145242833`: @Composable () -> Unit = @Composable {
        val title: String = stringResource(R.string.Calendars)
        NavigationHeader(title)
    }

    /**
     * The RowScope receiver means this can only be invoked inside a row; the null description
     * marks the image as decorative for accessibility.
     */
    internal var `lambda-362498273`: @Composable (RowScope.() -> Unit) = @Composable {
        val modifier3: Modifier = Modifier.width(42.dp)
        Image(
            painter = painterResource(R.drawable.tag_pro),
            contentDescription = null,
            modifier = modifier3,
        )
    }
}
