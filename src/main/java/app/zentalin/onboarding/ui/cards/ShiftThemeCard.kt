/*
 * Renders the onboarding card where the user picks a calendar color theme, previewing each option
 * as a row of four sample calendar days. OnboardingShiftThemeCard passes the state's theme
 * elements and current selection to a list view, and turns selection changes into a
 * ShiftThemeChanged event. For each option it lays out four CalendarDay cells that draw sample
 * events through DetailsImage, using the first selected view mode and the option's pastel flag.
 */
package app.zentalin.onboarding.ui.cards

import android.util.Size
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.common.ui.compose.dropShadow
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.ui.view.DetailsImage
import app.zentalin.common.ui.view.ViewMode1
import app.zentalin.common.ui.view.ViewMode2
import app.zentalin.event.domain.models.Event
import app.zentalin.onboarding.ui.LocalOnboardingCardColor
import app.zentalin.onboarding.ui.OnboardingCard
import app.zentalin.onboarding.ui.OnboardingPageCard
import app.zentalin.onboarding.ui.OnboardingUiEvent
import app.zentalin.onboarding.ui.OnboardingUiState
import app.zentalin.onboarding.ui.components.OnboardingListElement
import app.zentalin.onboarding.ui.components.OnboardingListItemCard
import app.zentalin.onboarding.ui.components.OnboardingListView

@Composable
fun OnboardingShiftThemeCard(
    state: OnboardingUiState,
    onEvent: (OnboardingUiEvent) -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues,
) {
    // The sample events are looked up by Int day number below, so their keys must match the
    // numbers 1 to 4 used for the day titles.
    val events = rememberDummyEvents()
    val background = OnboardingCard.ShiftTheme.color()

    OnboardingPageCard(background, contentPadding, modifier) {

        val question = stringResource(R.string.onboarding_choose_calendar_colors)

        // The selection callback keeps only ShiftTheme elements, so any other element kind in the
        // list is dropped before the event is sent; the list shakes while the state flags a
        // continue error.
        OnboardingListView(
            question,
            state.selectedShiftThemes,
            { onEvent(OnboardingUiEvent.ShiftThemeChanged(it.filterIsInstance<OnboardingListElement.ShiftTheme>())) },
            isShaking = state.showContinueError,
            buttons = state.shiftThemeElements,
            backgroundColor = Theme.colors.backgroundSecondary,
        ) { item, selected ->

            CompositionLocalProvider(LocalOnboardingCardColor provides Theme.colors.buttonPositive) {
                // The provider above makes buttonPositive the card color for this item card.
                OnboardingListItemCard(Modifier, item, selected) {

                    // day titles "1".."4", also used as keys into the dummy events
                    val days = (1..4).map { "$it" }

                    // A soft 10% black shadow with a 19dp radius sits under the rounded row of day
                    // cells.
                    val shadow = Shadow(19.dp, Color.Black, alpha = 0.1f)
                    val color = Theme.colors.backgroundCard
                    val shape = RoundedCornerShape(12.dp)
                    val padding = Theme.dimens.contentPadding

                    // dropShadow comes before clip so the shadow draws outside the clipped rounded
                    // shape; clipping first would cut it off.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier
                            .dropShadow(shadow, shape)
                            .clip(shape)
                            .background(color)
                            .padding(padding)
                    ) {
                        // A day with no sample events gets an empty list, so its cell still shows
                        // the title and an empty preview.
                        days.forEach { title ->
                            val entries = events[title.toInt()] ?: emptyList()

                            // The cast assumes every item in this list is a ShiftTheme, and
                            // weight(1f) gives the four days equal shares of the row width.
                            CalendarDay(item as OnboardingListElement.ShiftTheme, state.selectedViewModes, title, entries, Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    }

}

/**
 * Shows one day title above a bitmap of that day's events, drawn by DetailsImage with the given
 * theme and view mode.
 */
@Composable
private fun CalendarDay(
    item: OnboardingListElement.ShiftTheme,
    selectedViewModes: List<OnboardingListElement.ViewMode>,
    title: String,
    entries: kotlin.collections.List<Event>,
    modifier: Modifier = Modifier
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier
    ) {
        Text(
            title,
            fontStyle = FontStyle.Normal,
            fontWeight = FontWeight.SemiBold,
        )

        // Context and dark mode are read here because remember's calculation block below is not
        // composable and cannot read composition locals.
        val context = LocalContext.current
        val darkMode = isSystemInDarkTheme()
        // Only the first selected view mode is used; with none selected, the image falls back to
        // ViewMode1.title and ViewMode2.none.
        val viewMode = selectedViewModes.firstOrNull()

        BoxWithConstraints(
            Modifier
                .fillMaxWidth()
        ) {
            // The bitmap is rebuilt when entries, view mode, dark mode, width or palette change.
            val image = remember(entries, viewMode, darkMode, constraints.maxWidth, item.usePastelColors) {

                DetailsImage(context).apply {
                    this.entries = entries
                    this.showNoteIndicator = false
                    this.backgroundOnly = false
                    this.editMode = false
                    this.shiftMode1 = viewMode?.viewMode1 ?: ViewMode1.title
                    this.shiftMode2 = viewMode?.viewMode2 ?: ViewMode2.none
                    this.darkMode = darkMode
                    this.darkBackground = darkMode
                    // Width is the measured maximum width in pixels, while the height is fixed at
                    // 165 pixels regardless of density.
                    this.size = Size(constraints.maxWidth, 165)
                    this.scaleFactor = 1f
                    this.usePastelColors = item.usePastelColors
                }.load()
            }

            // The preview is decorative, so it has no content description, and it stretches to the
            // full cell width.
            Image(
                image.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}
