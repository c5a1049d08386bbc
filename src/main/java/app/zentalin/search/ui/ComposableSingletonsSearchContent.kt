/*
 * Keeps composable lambdas for the search UI as top-level values. One draws a hint text; the other
 * three render SearchContent with fixed states for previews. The preview states cover suggestions
 * only, a query alone, and a query with twenty generated results plus suggestions. Each preview
 * passes a no-op click handler and takes its sample data from previewSuggestions and PreviewData.
 */
package app.zentalin.search.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.ui.theme.Theme

/**
 * The hint is clipped to one line with an ellipsis and uses the card hint color at 16sp on the
 * normal type style.
 */
internal val `hintTextLambda`: @Composable (String) -> Unit = { text: String ->
    Text(
        text = text,
        style = Theme.types.normal.copy(
            color = Theme.colors.hintColorCard,
            fontSize = 16.sp,
        ),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

internal val `previewDefaultLambda`: @Composable () -> Unit = {
    SearchContent(
        state = SearchUiState(
            suggestions = previewSuggestions,
        ),
        onResultClick = {},
    )
}

/**
 * Only the query is set, so results and suggestions keep SearchUiState's defaults.
 */
internal val `previewNightLambda`: @Composable () -> Unit = {
    SearchContent(
        state = SearchUiState(
            query = "Night",
        ),
        onResultClick = {},
    )
}

internal val `previewEarlyLambda`: @Composable () -> Unit = {
    SearchContent(
        state = SearchUiState(
            query = "Early",
            results = (0 until 20).map { index ->
                SearchEventItem(
                    event = (if (index % 3 == 2) PreviewData.event else PreviewData.shift).copy(id = "preview-$index"),
                    isFirstInGroup = index < 3,
                    label = AnnotatedString((if (index % 3 == 2) "Early dinner" else "Early")),
                    time = AnnotatedString(
                        text = (10 + index).toString() + " Sep · " + if (index % 3 == 2) {
                            "18:00 – 20:00"
                        } else {
                            "06:00 – 14:00"
                        },
                    ),
                    calendar = if (index % 3 == 2) {
                        CalendarLabel(name = "Google", color = Color.Blue.toArgb())
                    } else {
                        null
                    },
                    notes = if (index % 4 == 1) {
                        AnnotatedString("Notes: Early handover with team")
                    } else {
                        null
                    },
                )
            },
            suggestions = previewSuggestions,
        ),
        onResultClick = {},
    )
}
