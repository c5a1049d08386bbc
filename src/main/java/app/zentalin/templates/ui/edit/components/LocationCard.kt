/*
 * Renders the location section of the template edit screen from an EditTemplateUiState, sending
 * every change back to the caller as an EditTemplateUiEvent. The clickable row shows the current
 * location as text and opens a LocationSheet. A small map preview appears under the row only when
 * the location has coordinates. An apply button appears when the state asks for it. Whether the
 * sheet is open is the only state kept locally, and the edit itself stays in the caller's state.
 */
package app.zentalin.templates.ui.edit.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.common.ui.components.LocationMap
import app.zentalin.common.ui.components.LocationSheet
import app.zentalin.common.ui.components.SectionCardEditItem
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.theme.Theme
import app.zentalin.shared.domain.models.Location
import app.zentalin.shared.domain.models.hasCoordinates
import app.zentalin.shared.domain.models.locationText
import app.zentalin.templates.ui.edit.ApplyDialog
import app.zentalin.templates.ui.edit.EditTemplateUiEvent
import app.zentalin.templates.ui.edit.EditTemplateUiState

/**
 * Stateless toward the template: it reads only state.edit.location and
 * state.showApplyLocationChanges, and it never mutates them.
 */
@Composable
fun LocationCard(
    state: EditTemplateUiState,
    onEvent: (EditTemplateUiEvent) -> Unit,
    modifier: Modifier = Modifier,
)
{
    // May be null, which means no location is set. Both the text and the map handle that case.
    val location = state.edit.location
    // rememberSaveable keeps the sheet open across configuration changes such as rotation.
    var showSheet by rememberSaveable { mutableStateOf(false) }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        SectionCard {
            // The text shown is remembered per location value. A null location becomes an empty
            // string, and AnimatedContent cross-fades whenever that text changes.
            SectionCardEditItem(
                label = stringResource(R.string.Location),
                weight = 0f,
                onClick = { showSheet = true },
                content = {
                    AnimatedContent(
                        targetState = remember(location) { location?.locationText() ?: "" },
                        transitionSpec = {
                            fadeIn() togetherWith fadeOut()
                        },
                        modifier = Modifier.weight(1f).padding(start = Theme.dimens.tinyContentPadding),
                    ) {
                        Text(it)
                    }
                },
            )
            // Both checks are needed: the null check lets location be smart-cast to non-null, and
            // a location without coordinates has nothing to place on the map.
            if ((location != null) && location.hasCoordinates()) {
                LocationMap(
                    location = location,
                    false,
                    modifier = Modifier
                        .padding(horizontal = Theme.dimens.contentPadding)
                        .padding(bottom = Theme.dimens.contentPadding)
                        .clip(RoundedCornerShape(12.dp))
                        .fillMaxWidth()
                        .height(65.dp),
                )
            }
        }
        // Tapping does not apply anything directly; it only requests the confirmation dialog for
        // ApplyDialog.Location.
        AnimatedVisibility(visible = state.showApplyLocationChanges) {
            ApplyChangesButton(
                text = stringResource(R.string.apply_location),
                onClick = { onEvent(EditTemplateUiEvent.ShowApplyDialog(ApplyDialog.Location)) }
            )
        }
    }
    // The sheet sits outside the Column so it is not laid out inside the card. Each change it
    // reports is forwarded as ChangeLocation, and dismissing resets the local flag.
    if (showSheet) {
        LocationSheet(
            location = location,
            onLocationChanged = { onEvent(EditTemplateUiEvent.ChangeLocation(it)) },
            onDismiss = { showSheet = false }
        )
    }
}
