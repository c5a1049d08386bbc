/*
 * Shows a full-height bottom sheet for picking a calendar. The app's own calendars are listed
 * first, then the device calendars grouped under headlines. The public entry point gets two view
 * models, collects their state flows, and passes both states to the content composable, which
 * takes only plain state and callbacks. Choosing an app calendar always reports it and closes the
 * sheet, but choosing a device calendar does so only with pro. Edit and add rows open the calendar
 * editor through an activity-result launcher whose result callback is empty.
 */
package app.zentalin.calendar.ui.selection

import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.zentalin.R
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.ui.AndroidCalendarsUiEvent
import app.zentalin.calendar.ui.AndroidCalendarsUiState
import app.zentalin.calendar.ui.AndroidCalendarsViewModel
import app.zentalin.calendar.ui.components.AndroidCalendarsNoPermissionView
import app.zentalin.calendar.ui.edit.EditCalendarActivity
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.color.toComposeColor
import app.zentalin.common.ui.components.EditButton
import app.zentalin.common.ui.components.ZentaLinIconView
import app.zentalin.common.ui.components.ZentalinRadioButton
import app.zentalin.common.ui.components.sheets.LocalCloseBottomSheet
import app.zentalin.common.ui.components.sheets.NativeSheetHeight
import app.zentalin.common.ui.components.sheets.SuperSheet
import app.zentalin.common.ui.components.sheets.SuperSheetHeader
import app.zentalin.common.ui.compose.PreventBottomSheetDraggingWhenScrolling
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardHeadline
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardItemDividerForCalendar
import app.zentalin.common.ui.compose.SectionCardItemHeight
import app.zentalin.common.ui.icons.SvgIcon
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.ui.theme.launchSlideIn
import app.zentalin.common.utils.checkAllPermissionsState
import app.zentalin.event.data.androidCalendarPermissions
import app.zentalin.main.di.appModuleInstance
import app.zentalin.purchase.paywall.ui.showPaywall

/**
 * The calendar parameter is the current choice and only decides which radio button is checked;
 * onClose is handed to the sheet itself.
 */
@Composable
fun CalendarSelectionSheet(
    calendar: Calendar,
    onCalendarSelected: (Calendar) -> Unit,
    onClose: () -> Unit,
) {
    // Needed only for the permission check in the initializer below, where it is dereferenced with
    // !! the first time that view model is created.
    val activity = LocalActivity.current

    // viewModel with an initializer is scoped to the nearest ViewModelStoreOwner, so the factory
    // runs once per owner and recompositions reuse the same instance.
    val calendarSelectionViewModel: CalendarSelectionViewModel = viewModel(
        initializer = { CalendarSelectionViewModel.Factory.create(appModuleInstance) }
    )
    // Collection pauses while the lifecycle is below STARTED, and each new value read through the
    // delegate triggers recomposition.
    val uiState by calendarSelectionViewModel.uiState.collectAsStateWithLifecycle()

    // The initializer runs only when no AndroidCalendarsViewModel exists yet, so the permission
    // state is read once at creation. Later changes reach it through the reload and the
    // no-permission view's events. Read-only calendars are left out, since events can't be moved
    // into them.
    val androidCalendarsViewModel: AndroidCalendarsViewModel = viewModel(
        initializer = {
            AndroidCalendarsViewModel.Factory.create(
                appModuleInstance,
                activity!!.checkAllPermissionsState(androidCalendarPermissions),
                includeReadOnly = false
            )
        }
    )
    val androidCalendarsUiState by androidCalendarsViewModel.uiState.collectAsStateWithLifecycle()

    // Events from the content go only to the device calendar view model; the selection view model
    // supplies state and receives nothing here.
    CalendarSelectionSheetContent(
        uiState = uiState,
        androidUiState = androidCalendarsUiState,
        onUiEvent = androidCalendarsViewModel::handleUiEvent,
        calendar = calendar,
        onCalendarSelected = onCalendarSelected,
        onClose = onClose,
    )
}

/**
 * Renders one device calendar row. It is marked selected by equality of the whole Calendar value
 * with selectedCalendar, so marking depends on Calendar's equals.
 */
@Composable
private fun AndroidCalendarItem(
    calendar: Calendar,
    selectedCalendar: Calendar,
    hasPro: Boolean,
    onSelect: (Calendar) -> Unit,
    modifier: Modifier = Modifier,
) {
    val activity = LocalActivity.current
    // Read from a composition local rather than passed in, so each row can dismiss the enclosing
    // sheet on its own.
    val closeSheet = LocalCloseBottomSheet.current

    SectionCardItem(
        modifier = modifier,
        text = calendar.name,
        height = SectionCardItemHeight.Smaller,
        // Device calendars can only be picked with pro, otherwise the paywall is shown
        onClick = {
            if (hasPro) {
                // The choice is reported before the sheet starts closing, so the caller has it
                // even if closing ends this composition.
                onSelect(calendar)
                closeSheet()
            } else {
                // With no hosting activity the paywall cannot be shown, and the tap does nothing.
                if (activity != null) {
                    activity.showPaywall()
                }
            }
        },
        leadingIcon = {
            ZentalinRadioButton(
                checked = selectedCalendar == calendar,
                modifier = Modifier.padding(start = Theme.dimens.tinyContentPadding),
                tint = calendar.color.toComposeColor(),
            )
        },
        trailing = if (!hasPro) {
            { ZentaLinIconView(SvgIcon.Lock) }
        } else null,
    )
}

/**
 * Holds no view model, so any pair of states and callbacks can drive it.
 */
@Composable
internal fun CalendarSelectionSheetContent(
    uiState: CalendarSelectionUiState,
    androidUiState: AndroidCalendarsUiState,
    onUiEvent: (AndroidCalendarsUiEvent) -> Unit,
    calendar: Calendar,
    onCalendarSelected: (Calendar) -> Unit,
    onClose: () -> Unit
) {
    val context = LocalContext.current

    // Keyed on Unit, this runs once each time the content enters composition and never on
    // recomposition. Device calendars are therefore reloaded on every opening of the sheet, which
    // picks up calendars or permissions that changed after the view model was created.
    LaunchedEffect(Unit) {
        onUiEvent(AndroidCalendarsUiEvent.ReloadCalendars)
    }

    val contract = EditCalendarActivity.Contract()
    // The launcher is remembered across recompositions even though the contract object is rebuilt
    // each time; the editor's result is discarded.
    val editCalendarLauncher = rememberLauncherForActivityResult(contract) { }

    SuperSheet(
        onClose = onClose,
        height = NativeSheetHeight.MatchParent,
    ) {
        // Rows in the app calendar list call this after reporting a choice.
        val closeSheet = LocalCloseBottomSheet.current
        val scrollState = rememberScrollState()
        // Gets the same scroll state that drives the column's verticalScroll below, so both act on
        // one scroll position.
        PreventBottomSheetDraggingWhenScrolling(scrollState)

        // The header has an empty title; the section headlines inside the column name the lists
        // instead.
        Scaffold(
            topBar = {
                SuperSheetHeader(title = "")
            },
            containerColor = Theme.colors.backgroundSecondary,
        ) { innerPadding ->
            CenteredColumn(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(horizontal = Theme.dimens.contentPadding)
                    .verticalScroll(scrollState),
                contentModifier = Modifier.padding(innerPadding)
            ) {
                SectionCardHeadline(stringResource(R.string.calendar_my_calendars))
                SectionCard {
                    // Each row reports its calendar and closes the sheet, while the row's edit
                    // button opens the editor with that calendar's id and type and changes no
                    // selection.
                    uiState.calendars.forEach { c ->
                        SectionCardItem(
                            text = c.name,
                            height = SectionCardItemHeight.Smaller,
                            onClick = {
                                onCalendarSelected(c)
                                closeSheet()
                            },
                            leadingIcon = {
                                ZentalinRadioButton(
                                    checked = calendar == c,
                                    modifier = Modifier.padding(start = Theme.dimens.tinyContentPadding),
                                    tint = c.color.toComposeColor(),
                                )
                            },
                            trailing = {
                                EditButton(
                                    onClick = {
                                        editCalendarLauncher.launchSlideIn(
                                            context, EditCalendarActivity.Params(c.calendarId, c.type)
                                        )
                                    }
                                )
                            }
                        )
                        // A divider follows every calendar row, including the last one before the
                        // add row.
                        SectionCardItemDividerForCalendar()
                    }

                    // A null calendarId with type Event opens the editor for a new event calendar
                    // rather than an existing one.
                    SectionCardItem(
                        text = stringResource(id = R.string.calendar_add_calendar),
                        height = SectionCardItemHeight.Smaller,
                        onClick = {
                            editCalendarLauncher.launchSlideIn(context, EditCalendarActivity.Params(calendarId = null, type = CalendarType.Event))
                        },
                        leadingIcon = { ZentaLinIconView(SvgIcon.Plus) },
                    )
                }

                // Calendars renders the device groups; NoPermission shows a prompt whose events go
                // back through onUiEvent to the same view model.
                when (androidUiState) {
                    is AndroidCalendarsUiState.Calendars -> {
                        // The phone group is skipped when it is empty, and every shown group gets
                        // a spacer above it. For example, one phone calendar, two Google groups
                        // and no other groups give three cards and four spacers, counting the
                        // final spacer below.
                        if (androidUiState.myPhoneCalendars.isNotEmpty()) {
                            Spacer(Modifier.height(Theme.dimens.contentPadding))
                            SectionCardHeadline(stringResource(R.string.calendar_menu_my_device))
                            SectionCard {
                                androidUiState.myPhoneCalendars.forEach {
                                    AndroidCalendarItem(
                                        calendar = it,
                                        selectedCalendar = calendar,
                                        hasPro = androidUiState.hasPro,
                                        onSelect = onCalendarSelected,
                                    )
                                    SectionCardItemDividerForCalendar()
                                }
                            }
                        }

                        // Each entry destructures into a title and its calendars. The title is
                        // shown as given rather than looked up from resources, and entries appear
                        // in the collection's iteration order.
                        androidUiState.googleCalendars.forEach { (title, calendars) ->
                            Spacer(Modifier.height(Theme.dimens.contentPadding))
                            SectionCardHeadline(title)
                            SectionCard {
                                calendars.forEach {
                                    AndroidCalendarItem(
                                        calendar = it,
                                        selectedCalendar = calendar,
                                        hasPro = androidUiState.hasPro,
                                        onSelect = onCalendarSelected,
                                    )
                                    SectionCardItemDividerForCalendar()
                                }
                            }
                        }

                        // The remaining device groups are rendered the same way, after all Google
                        // groups.
                        androidUiState.calendars.forEach { (title, calendars) ->
                            Spacer(Modifier.height(Theme.dimens.contentPadding))
                            SectionCardHeadline(title)
                            SectionCard {
                                calendars.forEach {
                                    AndroidCalendarItem(
                                        calendar = it,
                                        selectedCalendar = calendar,
                                        hasPro = androidUiState.hasPro,
                                        onSelect = onCalendarSelected,
                                    )
                                    SectionCardItemDividerForCalendar()
                                }
                            }
                        }

                        // Adds space below the last group so it does not end flush with the bottom
                        // of the scroll area.
                        Spacer(Modifier.height(Theme.dimens.contentPadding))
                    }

                    is AndroidCalendarsUiState.NoPermission -> {
                        // Receives the whole NoPermission state and the event handler, so a
                        // permission request made here reports back to the view model that
                        // produced this state.
                        AndroidCalendarsNoPermissionView(
                            permission = androidUiState,
                            handleUiEvent = onUiEvent
                        )
                    }
                }
            }
        }
    }
}
