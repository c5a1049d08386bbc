/*
 * Renders the widget settings screen: appearance previews, a Calendars row that opens a selection
 * sheet, radio options for the color mode and a stepper for transparency. Settings data comes from
 * two view models' state flows, and every user action goes back as a WidgetSettingsUiEvent through
 * a single onEvent callback. The composables keep no settings of their own, only whether the sheet
 * is open and the scroll positions. Previews are inflated Android views whose update blocks apply
 * darkMode and backgroundAlpha on each recomposition. Calendar choices live in two id sets,
 * Zentalin selection ids and raw Android calendar id values, read by both the sheet's checkboxes
 * and the summary text.
 */
package app.zentalin.common.ui.widget.settings

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.isVisible
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.zentalin.R
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.getCalendarColor
import app.zentalin.calendar.ui.AndroidCalendarsUiState
import app.zentalin.calendar.ui.AndroidCalendarsViewModel
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.color.toComposeColor
import app.zentalin.common.ui.components.ZentalinCheckbox
import app.zentalin.common.ui.components.ZentalinRadioButton
import app.zentalin.common.ui.components.SectionCardEditItem
import app.zentalin.common.ui.components.sheets.NativeSheetHeight
import app.zentalin.common.ui.components.sheets.SuperSheetHeader
import app.zentalin.common.ui.components.sheets.SuperSheet
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.compose.PreventBottomSheetDraggingWhenScrolling
import app.zentalin.common.ui.compose.SectionCardItemHeight
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardHeadline
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardItemDividerForCalendar
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.compose.sectionCardItems
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.ui.widget.widgetBackground

/**
 * Entry point that joins the two view models to the stateless content; the content composable
 * below can be driven with any state and callback.
 */
@Composable
fun WidgetSettingsScreen(
    widgetSettingsViewModel: WidgetSettingsViewModel,
    androidCalendarsViewModel: AndroidCalendarsViewModel,
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so state
    // changes while the screen is stopped show up when it starts again.
    val uiState by widgetSettingsViewModel.uiState.collectAsStateWithLifecycle()
    val calendarsUiState by androidCalendarsViewModel.uiState.collectAsStateWithLifecycle()

    ZentalinScreen {
        // Passing the handleUiEvent method reference keeps every event on one path into the
        // settings view model. The calendars view model receives no events from this screen.
        WidgetSettingsScreenContent(
            uiState = uiState,
            onEvent = widgetSettingsViewModel::handleUiEvent,
            calendarsUiState = calendarsUiState,
        )
    }
}

/**
 * Holds the only local UI state of the screen, sheet visibility and outer scroll. Everything else
 * is read from uiState and calendarsUiState on each recomposition.
 */
@Composable
fun WidgetSettingsScreenContent(
    uiState: WidgetSettingsUiState,
    onEvent: (WidgetSettingsUiEvent) -> Unit,
    calendarsUiState: AndroidCalendarsUiState,
) {
    // rememberSaveable keeps the sheet open across configuration changes and process recreation;
    // with plain remember a rotation would close it.
    var showCalendarsSheet by rememberSaveable { mutableStateOf(false) }
    // Created here, outside the Scaffold body, so the scroll position is not lost when the body
    // leaves composition while uiState.loading is true.
    val scrollState = rememberScrollState()

    Scaffold(
        topBar = {
            NavigationHeader(
                title = stringResource(R.string.Widget),
            )
        },
        bottomBar = {
            Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars))
        },
        containerColor = Theme.colors.backgroundSecondary,
    ) {
        // While loading, the Scaffold shows only its top and bottom bars with an empty body. The
        // sheet below is outside this check, so a restored open sheet can still appear during
        // loading.
        if (uiState.loading) return@Scaffold

        // The Scaffold's content padding is applied here so the scrolling column starts below the
        // header and ends above the navigation bar spacer.
        DisplayOptionsContent(
            uiState = uiState,
            onEvent = onEvent,
            calendarsUiState = calendarsUiState,
            scrollState = scrollState,
            onCalendarItemClicked = { showCalendarsSheet = true },
            modifier = Modifier.padding(it),
        )
    }

    // The sheet is composed only while the flag is true; its onDismiss clears the flag, which
    // removes the sheet from composition.
    if (showCalendarsSheet) {
        CalendarsSheet(
            uiState = uiState,
            onEvent = onEvent,
            calendarsUiState = calendarsUiState,
            onDismiss = { showCalendarsSheet = false },
        )
    }
}

/**
 * Lays out the settings in fixed order: optional previews, calendars row, color options, then
 * transparency. Sections gated by uiState flags are left out entirely rather than hidden.
 */
@Composable
private fun DisplayOptionsContent(
    uiState: WidgetSettingsUiState,
    onEvent: (WidgetSettingsUiEvent) -> Unit,
    calendarsUiState: AndroidCalendarsUiState,
    scrollState: ScrollState,
    onCalendarItemClicked: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Padding is placed before verticalScroll, so the horizontal padding stays fixed and the
    // vertical contentModifier padding scrolls with the content.
    CenteredColumn(
        modifier = modifier
            .fillMaxHeight()
            .padding(horizontal = Theme.dimens.contentPadding)
            .verticalScroll(scrollState),
        contentModifier = Modifier.padding(vertical = Theme.dimens.contentPadding),
    ) {
        if (uiState.showsWeekPreview) {
            WeekWidgetPreview(darkMode = uiState.darkMode, backgroundAlpha = uiState.backgroundAlpha)
            Spacer(Modifier.height(Theme.dimens.contentPadding))
        }
        if (uiState.showsFullMonthPreview) {
            WeekWidgetPreview(darkMode = uiState.darkMode, backgroundAlpha = uiState.backgroundAlpha)
            Spacer(Modifier.height(Theme.dimens.contentPadding))
        }

        // The day preview doubles as the background style picker: its two frames send the gradient
        // and plain background events.
        if (uiState.showsBackgroundStyle) {
            SectionCardHeadline(text = stringResource(R.string.Background))
            DayWidgetPreview(
                darkMode = uiState.darkMode,
                backgroundAlpha = uiState.backgroundAlpha,
                backgroundImageEnabled = uiState.backgroundImageEnabled,
                onGradientClicked = { onEvent(WidgetSettingsUiEvent.GradientBackgroundClicked) },
                onPlainColorClicked = { onEvent(WidgetSettingsUiEvent.PlainBackgroundClicked) },
            )
            Spacer(Modifier.height(Theme.dimens.contentPadding))
        }

        // The trailing text summarises the current calendar choice; see calendarsDetail. Long
        // summaries are cut to one line with an ellipsis.
        SectionCard {
            SectionCardEditItem(
                label = stringResource(R.string.Calendars),
                onClick = onCalendarItemClicked,
                trailing = {
                    Text(
                        text = calendarsDetail(uiState, calendarsUiState),
                        color = Theme.colors.textPrimary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                },
            )
        }

        Spacer(Modifier.height(Theme.dimens.contentPadding))

        SectionCardHeadline(text = stringResource(R.string.Color))
        SectionCard {
            // The Default option is offered only on API 29 (Q) and above. On older versions only
            // dark (darkMode 1) and light (darkMode 0) are shown, so darkMode -1 would leave no
            // radio button checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                SectionCardItem(
                    height = SectionCardItemHeight.Smaller,
                    text = stringResource(R.string.Default),
                    trailing = {
                        ZentalinRadioButton(
                            checked = uiState.darkMode == -1,
                            modifier = Modifier.padding(start = Theme.dimens.tinyContentPadding),
                        )
                    },
                    onClick = { onEvent(WidgetSettingsUiEvent.DefaultColorClicked) }
                )

                // The divider sits inside the version check so no stray divider appears above Dark
                // when Default is missing.
                SectionCardItemDividerForCalendar()
            }

            SectionCardItem(
                height = SectionCardItemHeight.Smaller,
                text = stringResource(R.string.dark),
                trailing = {
                    ZentalinRadioButton(
                        checked = uiState.darkMode == 1,
                        modifier = Modifier.padding(start = Theme.dimens.tinyContentPadding),
                    )
                },
                onClick = { onEvent(WidgetSettingsUiEvent.DarkColorClicked) }
            )

            SectionCardItemDividerForCalendar()

            SectionCardItem(
                height = SectionCardItemHeight.Smaller,
                text = stringResource(R.string.light),
                trailing = {
                    ZentalinRadioButton(
                        checked = uiState.darkMode == 0,
                        modifier = Modifier.padding(start = Theme.dimens.tinyContentPadding),
                    )
                },
                onClick = { onEvent(WidgetSettingsUiEvent.LightColorClicked) }
            )
        }

        Spacer(Modifier.height(Theme.dimens.contentPadding))

        SectionCardHeadline(text = stringResource(R.string.Transparency))
        // backgroundAlpha runs from 0 to 100, while the label shows transparency as 100 minus it.
        // Example: backgroundAlpha 70 shows "30 %" with both buttons enabled; at 100 it shows "0
        // %" and the minus button is disabled.
        SectionCard {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(80.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
            ) {
                // The minus sign lowers displayed transparency by sending LessTransparentClicked.
                // It is enabled only while backgroundAlpha is below 100, the fully opaque end.
                TransparencyButton(
                    label = "\u2212",
                    enabled = uiState.backgroundAlpha < 100,
                    onClick = { onEvent(WidgetSettingsUiEvent.LessTransparentClicked) },
                )
                Text(
                    text = "${100 - uiState.backgroundAlpha} %",
                    modifier = Modifier.width(110.dp),
                    color = Theme.colors.textSecondary,
                    textAlign = TextAlign.Center,
                    style = Theme.types.normal.copy(fontSize = 30.sp),
                )
                // The plus sign sends MoreTransparentClicked and is disabled once backgroundAlpha
                // reaches 0.
                TransparencyButton(
                    label = "+",
                    enabled = uiState.backgroundAlpha > 0,
                    onClick = { onEvent(WidgetSettingsUiEvent.MoreTransparentClicked) },
                )
            }
        }
    }
}

/**
 * Builds the trailing summary for the Calendars row. It is composable because it reads string
 * resources and LocalResources.
 */
@Composable
private fun calendarsDetail(
    uiState: WidgetSettingsUiState,
    calendarsUiState: AndroidCalendarsUiState,
): String {
    // When the widget follows the app's calendars, no selection is consulted and a fixed string is
    // returned.
    if (!uiState.customCalendars) return stringResource(R.string.widget_same_as_app)

    // Matching uses the same id built from calendarId and ownerUserId as ZentalinCalendarItem;
    // both must stay in step or saved selections will not be found here.
    val allZentalinCalendars = uiState.myJobs + uiState.myCalendars + uiState.sharedCalendars.flatMap { it.calendars }
    // Only calendars present in the current lists count, so a saved id whose calendar is no longer
    // listed adds nothing to the selection.
    val zentalinCalendars = allZentalinCalendars
        .filter { WidgetCalendarConfig.zentalinSelectionId(it.calendarId, it.ownerUserId) in uiState.selectedZentalinCalendarIds }

    // Android calendars count only when the calendars state is loaded and hasPro is true, the same
    // condition under which the sheet lists them. Otherwise they add nothing to either the
    // selection or the total.
    val allAndroidCalendars = if (calendarsUiState is AndroidCalendarsUiState.Calendars && calendarsUiState.hasPro) {
        calendarsUiState.myPhoneCalendars + calendarsUiState.googleCalendars.values.flatten() + calendarsUiState.calendars.values.flatten()
    } else {
        emptyList()
    }
    // Android selection uses the raw calendarId value, the same value AndroidCalendarItem puts in
    // its click events.
    val androidCalendars = allAndroidCalendars.filter { it.calendarId.value in uiState.selectedAndroidCalendarIds }

    val resources = LocalResources.current
    // The formatter is kept across recompositions and rebuilt only when the Resources object
    // changes, for example after a configuration change.
    val formatter = remember(resources) { WidgetCalendarsFormatter(resources) }
    // The formatter gets the selected calendars plus the total number available. Example: 2 jobs,
    // 3 calendars and one shared section of 1 calendar with no Pro gives a total of 6, whatever
    // the selection.
    return formatter.format(zentalinCalendars + androidCalendars, allZentalinCalendars.size + allAndroidCalendars.size)
}

/**
 * Full-height sheet holding the calendar picker; its list state is created inside so it starts at
 * the top each time the sheet opens.
 */
@Composable
private fun CalendarsSheet(
    uiState: WidgetSettingsUiState,
    onEvent: (WidgetSettingsUiEvent) -> Unit,
    calendarsUiState: AndroidCalendarsUiState,
    onDismiss: () -> Unit,
) {
    SuperSheet(
        onDismissRequest = onDismiss,
        height = NativeSheetHeight.MatchParent,
    ) {
        val listState = rememberLazyListState()
        // The list state is handed to this helper so sheet dragging and list scrolling can be told
        // apart. It must receive the same state the LazyColumn uses.
        PreventBottomSheetDraggingWhenScrolling(listState)
        Scaffold(
            topBar = {
                SuperSheetHeader(
                    title = stringResource(R.string.Calendars),
                )
            },
            containerColor = Theme.colors.backgroundSecondary,
        ) {
            CalendarsContent(
                uiState = uiState,
                onEvent = onEvent,
                calendarsUiState = calendarsUiState,
                listState = listState,
                modifier = Modifier.padding(it),
            )
        }
    }
}

/**
 * Lists the source choice first, then, only in custom mode, checkbox sections for jobs, own
 * calendars, each shared owner and the Android accounts.
 */
@Composable
private fun CalendarsContent(
    uiState: WidgetSettingsUiState,
    onEvent: (WidgetSettingsUiEvent) -> Unit,
    calendarsUiState: AndroidCalendarsUiState,
    listState: LazyListState,
    modifier: Modifier = Modifier,
) {
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(horizontal = Theme.dimens.contentPadding, vertical = Theme.dimens.contentPadding),
    ) {
        // Always shown as the first item; the two radio buttons are mutually exclusive views of
        // the single customCalendars flag.
        item {
            SectionCard {
                SectionCardItem(
                    height = SectionCardItemHeight.Smaller,
                    text = stringResource(R.string.widget_same_as_app),
                    trailing = {
                        ZentalinRadioButton(
                            checked = !uiState.customCalendars,
                            modifier = Modifier.padding(start = Theme.dimens.tinyContentPadding),
                        )
                    },
                    onClick = { onEvent(WidgetSettingsUiEvent.SameAsAppClicked) }
                )

                SectionCardItemDividerForCalendar()

                SectionCardItem(
                    height = SectionCardItemHeight.Smaller,
                    text = stringResource(R.string.Custom),
                    trailing = {
                        ZentalinRadioButton(
                            checked = uiState.customCalendars,
                            modifier = Modifier.padding(start = Theme.dimens.tinyContentPadding),
                        )
                    },
                    onClick = { onEvent(WidgetSettingsUiEvent.CustomClicked) }
                )
            }
        }

        // In same-as-app mode the list ends after the mode choice, so no checkboxes are offered
        // for a selection that would not be used.
        if (!uiState.customCalendars) return@LazyColumn

        if (uiState.myJobs.isNotEmpty()) {
            item {
                Spacer(Modifier.height(Theme.dimens.contentPadding))
                SectionCardHeadline(text = stringResource(R.string.Jobs))
            }
            sectionCardItems(
                items = uiState.myJobs,
                key = { "job_${it.calendarId}" },
                divider = { SectionCardItemDividerForCalendar() },
            ) {
                ZentalinCalendarItem(
                    calendar = it,
                    selectedZentalinCalendarIds = uiState.selectedZentalinCalendarIds,
                    onEvent = onEvent,
                )
            }
        }

        if (uiState.myCalendars.isNotEmpty()) {
            item {
                Spacer(Modifier.height(Theme.dimens.contentPadding))
                SectionCardHeadline(text = stringResource(R.string.Calendars))
            }
            sectionCardItems(
                items = uiState.myCalendars,
                key = { "calendar_${it.calendarId}" },
                divider = { SectionCardItemDividerForCalendar() },
            ) {
                ZentalinCalendarItem(
                    calendar = it,
                    selectedZentalinCalendarIds = uiState.selectedZentalinCalendarIds,
                    onEvent = onEvent,
                )
            }
        }

        // One headline and card per shared section, titled with the owner's name; these items are
        // given no explicit key.
        uiState.sharedCalendars.forEach { section ->
            item {
                Spacer(Modifier.height(Theme.dimens.contentPadding))
                SectionCardHeadline(text = section.ownerName)
            }
            sectionCardItems(
                items = section.calendars,
                divider = { SectionCardItemDividerForCalendar() },
            ) {
                ZentalinCalendarItem(
                    calendar = it,
                    selectedZentalinCalendarIds = uiState.selectedZentalinCalendarIds,
                    onEvent = onEvent,
                )
            }
        }

        // Android calendar sections need both a loaded state and hasPro, matching the counting
        // rule in calendarsDetail.
        if (calendarsUiState is AndroidCalendarsUiState.Calendars && calendarsUiState.hasPro) {
            if (calendarsUiState.myPhoneCalendars.isNotEmpty()) {
                item {
                    Spacer(Modifier.height(Theme.dimens.contentPadding))
                    SectionCardHeadline(text = stringResource(R.string.phone_calendars))
                }
                sectionCardItems(
                    items = calendarsUiState.myPhoneCalendars,
                    key = { it.hashCode() },
                    divider = { SectionCardItemDividerForCalendar() },
                ) {
                    AndroidCalendarItem(
                        calendar = it,
                        selectedCalendarIds = uiState.selectedAndroidCalendarIds,
                        onEvent = onEvent,
                    )
                }
            }

            // Each entry of the googleCalendars map becomes its own section, headed by the account
            // name.
            calendarsUiState.googleCalendars.forEach { (accountName, calendars) ->
                item {
                    Spacer(Modifier.height(Theme.dimens.contentPadding))
                    SectionCardHeadline(text = accountName)
                }
                sectionCardItems(
                    items = calendars,
                    key = { it.hashCode() },
                    divider = { SectionCardItemDividerForCalendar() },
                ) {
                    AndroidCalendarItem(
                        calendar = it,
                        selectedCalendarIds = uiState.selectedAndroidCalendarIds,
                        onEvent = onEvent,
                    )
                }
            }

            // The remaining account calendars are grouped the same way, one section per map key.
            calendarsUiState.calendars.forEach { (accountName, calendars) ->
                item {
                    Spacer(Modifier.height(Theme.dimens.contentPadding))
                    SectionCardHeadline(text = accountName)
                }
                sectionCardItems(
                    items = calendars,
                    key = { it.hashCode() },
                    divider = { SectionCardItemDividerForCalendar() },
                ) {
                    AndroidCalendarItem(
                        calendar = it,
                        selectedCalendarIds = uiState.selectedAndroidCalendarIds,
                        onEvent = onEvent,
                    )
                }
            }
        }
    }
}

/**
 * Week-style preview. The layout is inflated once in factory; update reapplies the background and
 * text image whenever darkMode or backgroundAlpha changes.
 */
@Composable
private fun WeekWidgetPreview(
    darkMode: Int,
    backgroundAlpha: Int,
) {
    // The view is clipped to the card shape so the inflated layout's corners match the section
    // cards.
    AndroidView(
        modifier = Modifier
            .fillMaxWidth()
            .height(180.dp)
            .clip(Theme.shapes.bigCardShape),
        factory = { context ->
            LayoutInflater.from(context).inflate(R.layout.widget_settings_preview_cell, FrameLayout(context), false)
        },
        update = { view ->
            val context = view.context
            val frame = view.findViewById<FrameLayout>(R.id.widget_settings_preview_frame)
            val image = view.findViewById<ImageView>(R.id.widget_settings_preview_image)
            val background = widgetBackground(backgroundAlpha, darkMode)
            frame.setBackgroundResource(background)
            val textColor = when (darkMode) {
                // darkMode 0 picks the light text color and 1 the dark one; any other value, such
                // as -1 for Default, uses the widget_text_primary resource.
                0 -> context.getColor(R.color.widget_text_primary_light)
                1 -> context.getColor(R.color.widget_text_primary_dark)
                else -> context.getColor(R.color.widget_text_primary)
            }
            image.adjustViewBounds = true
            image.setImageResource(
                if (textColor == Color.WHITE) R.drawable.widget_preview_text_dark
                else R.drawable.widget_preview_text_light
            )
        },
    )
}

/**
 * Day-style preview showing two side-by-side frames, gradient and plain color, that also act as
 * the background style selector.
 */
@Composable
private fun DayWidgetPreview(
    darkMode: Int,
    backgroundAlpha: Int,
    backgroundImageEnabled: Boolean,
    onGradientClicked: () -> Unit,
    onPlainColorClicked: () -> Unit,
) {
    AndroidView(
        modifier = Modifier
            .fillMaxWidth()
            .clip(Theme.shapes.bigCardShape),
        factory = { context ->
            LayoutInflater.from(context).inflate(R.layout.widget_settings_day_preview_cell, FrameLayout(context), false)
        },
        update = { view ->
            val context = view.context

            val frameGradient = view.findViewById<View>(R.id.widget_settings_preview_frame_1)
            val frameColor = view.findViewById<View>(R.id.widget_settings_preview_frame_2)

            val imageGradient = view.findViewById<ImageView>(R.id.widget_settings_preview_image_1)
            val imageColor = view.findViewById<ImageView>(R.id.widget_settings_preview_image_2)
            val gradient = view.findViewById<ImageView>(R.id.widget_settings_preview_background_1)
            val background = view.findViewById<ImageView>(R.id.widget_settings_preview_background_2)

            val selectionGradient = view.findViewById<ImageView>(R.id.widget_settings_preview_background_1_selected)
            val selectionColor = view.findViewById<ImageView>(R.id.widget_settings_preview_background_2_selected)

            frameGradient.setOnClickListener { onGradientClicked() }
            frameColor.setOnClickListener { onPlainColorClicked() }

            if (backgroundImageEnabled) {
                // Exactly one selection overlay is visible at a time, following
                // backgroundImageEnabled.
                selectionGradient.isVisible = true
                selectionColor.isVisible = false
            } else {
                selectionGradient.isVisible = false
                selectionColor.isVisible = true
            }

            var image = R.drawable.widget_day_card_preview_light
            var backgroundColor = R.color.widget_background
            if (darkMode == 1) {
                image = R.drawable.widget_day_card_preview_dark
                backgroundColor = R.color.widget_day_background_dark
            } else if (darkMode == 0) {
                backgroundColor = R.color.widget_day_background_light
            } else {
                // For Default mode the choice comes from an integer resource, so configuration
                // qualifiers decide it. A value of 0 switches to the dark image while the
                // background color stays widget_background.
                val darkImageVisibility = context.resources.getInteger(R.integer.widget_dark_image_visibility)
                if (darkImageVisibility == 0) {
                    image = R.drawable.widget_day_card_preview_dark
                }
            }

            imageGradient.setImageResource(image)
            imageColor.setImageResource(image)

            background.setColorFilter(context.getColor(backgroundColor), PorterDuff.Mode.SRC_IN)
            gradient.alpha = backgroundAlpha / 100.0f
            background.alpha = backgroundAlpha / 100.0f
        },
    )
}

/**
 * Round 60 dp tap target for the transparency stepper. When disabled it ignores clicks and draws
 * its label at 30 percent alpha.
 */
@Composable
private fun TransparencyButton(
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .size(60.dp)
            .clip(CircleShape)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = if (enabled) Theme.colors.textSecondary else Theme.colors.textSecondary.copy(alpha = 0.3f),
            style = Theme.types.normal.copy(fontSize = 30.sp, fontWeight = FontWeight.Bold),
        )
    }
}

/**
 * Checkbox row for an app calendar. The id comes from calendarId and ownerUserId, the same rule
 * calendarsDetail uses for matching.
 */
@Composable
private fun ZentalinCalendarItem(
    calendar: Calendar,
    selectedZentalinCalendarIds: Set<String>,
    onEvent: (WidgetSettingsUiEvent) -> Unit,
) {
    // Calendars are identified by both fields, so equal calendarId values belonging to different
    // owners get separate selections.
    val id = WidgetCalendarConfig.zentalinSelectionId(calendar.calendarId, calendar.ownerUserId)

    // The row and its checkbox send the same toggle event, so tapping anywhere on the row flips
    // the selection.
    SectionCardItem(
        height = SectionCardItemHeight.Smaller,
        text = calendar.name,
        trailing = {
            ZentalinCheckbox(
                checked = id in selectedZentalinCalendarIds,
                onClick = { onEvent(WidgetSettingsUiEvent.ZentalinCalendarClicked(id)) },
                modifier = Modifier.padding(start = Theme.dimens.tinyContentPadding),
                tint = calendar.getCalendarColor()?.toComposeColor() ?: Theme.colors.imageSecondary,
            )
        },
        onClick = { onEvent(WidgetSettingsUiEvent.ZentalinCalendarClicked(id)) },
    )
}

/**
 * Checkbox row for an Android calendar. Its id is the raw calendarId value, kept in a separate set
 * from the app calendar ids.
 */
@Composable
private fun AndroidCalendarItem(
    calendar: Calendar,
    selectedCalendarIds: Set<String>,
    onEvent: (WidgetSettingsUiEvent) -> Unit,
) {
    val id = calendar.calendarId.value

    SectionCardItem(
        height = SectionCardItemHeight.Smaller,
        text = calendar.name,
        trailing = {
            ZentalinCheckbox(
                checked = id in selectedCalendarIds,
                onClick = { onEvent(WidgetSettingsUiEvent.AndroidCalendarClicked(id)) },
                modifier = Modifier.padding(start = Theme.dimens.tinyContentPadding),
                tint = calendar.color.toComposeColor(),
            )
        },
        onClick = { onEvent(WidgetSettingsUiEvent.AndroidCalendarClicked(id)) },
    )
}
