/*
 * Shows an onboarding card where the user picks a calendar style, and each option previews four
 * days drawn as bitmaps. OnboardingViewModeCard passes state into OnboardingListView and turns
 * selection changes into a ViewModeChanged event. For each option it lays out a row of CalendarDay
 * cells. Each cell draws that day's sample events through DetailsImage, using the option's two
 * shift modes, and caches the resulting bitmap. rememberDummyEvents supplies one fixed map from
 * day number 1 to 4 to sample events, and every option reads from it.
 */
package app.zentalin.onboarding.ui.cards

import android.graphics.Bitmap
import android.util.Size
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import app.zentalin.common.data.dummy.EventDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.ui.compose.dropShadow
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.ui.view.DetailsImage
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventType
import app.zentalin.event.domain.models.ShiftColorPalette
import app.zentalin.onboarding.ui.OnboardingCard
import app.zentalin.onboarding.ui.OnboardingPageCard
import app.zentalin.onboarding.ui.OnboardingUiEvent
import app.zentalin.onboarding.ui.OnboardingUiState
import app.zentalin.onboarding.ui.components.OnboardingListElement
import app.zentalin.onboarding.ui.components.OnboardingListItemCard
import app.zentalin.onboarding.ui.components.OnboardingListView

/**
 * Draws the view mode step: the list of calendar styles, the shake feedback tied to
 * showContinueError, and a four-day preview inside every option card.
 */
@Composable
fun OnboardingViewModeCard(
    state: OnboardingUiState,
    onEvent: (OnboardingUiEvent) -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues,
) {
    // Read once at the top and shared by every option's preview, so all options show the same
    // sample days.
    val dummyEvents = rememberDummyEvents()

    OnboardingPageCard(
        color = OnboardingCard.ViewMode.color(),
        contentPadding = contentPadding,
        modifier = modifier,
    ) {

        // The selection callback passes on only ViewMode elements, so the event never carries
        // other kinds of list elements.
        OnboardingListView(
            question = stringResource(R.string.onboarding_choose_calendar_style),
            selectedButtons = state.selectedViewModes,
            onSelectedButtonsChange = { viewMode ->
                onEvent(OnboardingUiEvent.ViewModeChanged(viewMode.filterIsInstance<OnboardingListElement.ViewMode>()))
            },
            isShaking = state.showContinueError,
            buttons = state.viewModeElements,
            backgroundColor = Theme.colors.backgroundSecondary,
        ) { item, isSelected ->
            OnboardingListItemCard(Modifier, item, isSelected) {

                (1..4).map { it.toString() }.let { dates ->
                    Row(
                        modifier = Modifier
                            .dropShadow(
                                Shadow(
                                    radius = 19.dp,
                                    color = Color.Black,
                                    alpha = 0.1f,
                                ),
                                RoundedCornerShape(12.dp),
                            )
                            .clip(RoundedCornerShape(12.dp))
                            .background(Theme.colors.backgroundCard)
                            .padding(Theme.dimens.contentPadding),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The labels "1" to "4" are parsed back to Int keys to look up events, so
                        // day "3" gets its two events and a key without entries gets an empty
                        // list. weight(1f) gives each day an equal share of the row.
                        dates.forEach {
                            // The cast relies on each button in viewModeElements being a ViewMode
                            // element; its viewMode1 and viewMode2 decide how the day is drawn.
                            CalendarDay(
                                viewMode = item as OnboardingListElement.ViewMode,
                                dayLabel = it,
                                events = dummyEvents[it.toInt()] ?: emptyList(),
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * One preview day: the day label on top, with the rendered event bitmap below it at full column
 * width.
 */
@Composable
private fun CalendarDay(
    viewMode: OnboardingListElement.ViewMode,
    dayLabel: String,
    events: List<Event>,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = dayLabel,
            fontStyle = FontStyle.Normal,
            fontWeight = FontWeight.SemiBold,
        )
        // Context and the dark theme flag are read here because composables and composition locals
        // can't be called inside remember's calculation lambda.
        val context = LocalContext.current
        val isDarkMode = isSystemInDarkTheme()

        // BoxWithConstraints exposes the column's maximum width in pixels, so the bitmap is
        // rendered at the width it will be shown at.
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // The preview bitmap is rendered again when the events, view mode, width or theme change
            val bitmap: Bitmap = remember(events, viewMode, constraints.maxWidth, isDarkMode) {
                // DetailsImage is configured through its properties first, and load() then
                // produces the Bitmap from those settings.
                DetailsImage(context)
                    .apply {
                        this.entries = events
                        this.showNoteIndicator = false
                        this.backgroundOnly = false
                        this.editMode = false
                        // The two shift modes of the chosen option are the only inputs here that
                        // differ between the style options.
                        this.shiftMode1 = viewMode.viewMode1
                        this.shiftMode2 = viewMode.viewMode2
                        // Both the dark mode flag and the dark background follow the system theme,
                        // which is also a remember key, so switching theme redraws the bitmap.
                        this.darkMode = isDarkMode
                        this.darkBackground = isDarkMode
                        // Width follows the measured column width, while the height is a fixed 165
                        // for every day and every option.
                        this.size = Size(constraints.maxWidth, 165)
                        this.scaleFactor = 1f
                    }
                    .load()
            }
            // No content description is set, so accessibility services treat the preview as
            // decorative.
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

/**
 * Gives day numbers 1 to 4 their sample events; any other day number has no entry, which callers
 * turn into an empty list.
 */
@Composable
fun rememberDummyEvents(): Map<Int, List<Event>> {
    // Strings are resolved outside remember because stringResource is composable; remember has no
    // keys, so these values are captured only on the first composition.
    val strMorning = stringResource(R.string.Morning)
    val strLate = stringResource(R.string.Late)
    val strEvent = stringResource(R.string.Birthday)
    // Built once and kept, so each CalendarDay gets the same list instance on every recomposition
    // and its remember key on events stays stable.
    return remember {
        // Days 1 and 2 hold a morning shift from 6 to 14, and day 3 holds a late entry from 14 to
        // 22 next to a birthday event with the same interval. Day 4 holds one late-named shift
        // from 22 to 6, whose end hour is smaller than its start.
        mapOf(
            1 to listOf(
                EventDummy(
                    strMorning,
                    "i_sunrise",
                    ShiftColorPalette.allVibrantColors()[2],
                    TimeInterval().addHours(6),
                    TimeInterval().addHours(14)
                ).toDomain().copy(eventType = EventType.Shift),
            ),
            2 to listOf(
                EventDummy(
                    strMorning,
                    "i_sunrise",
                    ShiftColorPalette.allVibrantColors()[2],
                    TimeInterval().addHours(6),
                    TimeInterval().addHours(14)
                ).toDomain().copy(eventType = EventType.Shift),
            ),
            3 to listOf(
                EventDummy(
                    strLate,
                    "i_sunny",
                    ShiftColorPalette.allVibrantColors()[1],
                    TimeInterval().addHours(14),
                    TimeInterval().addHours(22)
                ).toDomain(),
                EventDummy(
                    "🎂 $strEvent",
                    "",
                    "1d9bf0",
                    TimeInterval().addHours(14),
                    TimeInterval().addHours(22)
                ).toDomain().copy(eventType = EventType.Event),
            ),
            4 to listOf(
                EventDummy(
                    strLate,
                    "i_moon",
                    ShiftColorPalette.allVibrantColors()[1],
                    TimeInterval().addHours(22),
                    TimeInterval().addHours(6)
                ).toDomain().copy(eventType = EventType.Shift),
            )

        )
    }
}
