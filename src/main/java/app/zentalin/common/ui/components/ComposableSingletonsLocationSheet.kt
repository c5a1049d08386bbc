/*
 * Keeps composable lambdas for the location sheet as fields of one object: a divider, a label
 * whose RowScope receiver lets it fill a Row-based slot, and sample content that renders
 * LocationSheetContent with fixed data. The sample is drawn under a static navigation context
 * marking it as inside a sheet.
 */
package app.zentalin.common.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import app.zentalin.R
import app.zentalin.common.ui.components.bars.LocalNavigationContextSource
import app.zentalin.common.ui.components.bars.NavigationContext
import app.zentalin.common.ui.components.bars.NavigationContextSource
import app.zentalin.common.ui.compose.SectionCardItemDividerWithIcon
import app.zentalin.common.ui.theme.Theme
import app.zentalin.location.data.PlacePrediction
import app.zentalin.shared.domain.models.Location

internal object ComposableSingletonsLocationSheet {

    val sectionCardDivider: @Composable () -> Unit = {
        SectionCardItemDividerWithIcon()
    }

    /**
     * The RowScope receiver means this runs only inside a Row content block; the text comes from
     * resources at composition, so it follows the device locale, in secondary color with medium
     * weight.
     */
    val clearRecentButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.location_recent_clear),
            color = Theme.colors.textSecondary,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            style = Theme.types.detail,
        )
    }

    /**
     * Fixed state with one raw Location and two predictions, the second with a null third field,
     * so both filled and missing address text render; the prediction-to-Location lambda copies the
     * two address fields and sets all three numeric fields to zero.
     */
    private val previewContent: @Composable () -> Unit = {
        val previewState =
            LocationSheetUiState(
                "Berlin",
                true,
                listOf(
                    LocationSheetItem.Raw(Location("Berlin", null, 0.0, 0.0, 0.0)),
                    LocationSheetItem.Prediction(
                        PlacePrediction("1", "Berlin Hauptbahnhof", "Europaplatz 1, Berlin"),
                    ),
                    LocationSheetItem.Prediction(
                        PlacePrediction("2", "Berlin", null),
                    ),
                ),
                true,
            )

        LocationSheetContent(
            previewState,
            false,
            {},
            { null },
            { prediction -> Location(prediction.address1, prediction.address2, 0.0, 0.0, 0.0) },
            {},
            {},
        )
    }

    // Preview content shown as it appears inside a sheet.
    private val preview: @Composable () -> Unit = {
        CompositionLocalProvider(
            LocalNavigationContextSource provides NavigationContextSource.Static(NavigationContext.Sheet),
            content = previewContent,
        )
    }
}
