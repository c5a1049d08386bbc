/*
 * Shows the export calendar chosen for each shift template, grouped under job headers, and lets
 * the user change it. ShiftCalendarsScreen builds the view model from the serialized calendar list
 * and default calendar id, then collects its UI state and hands it to ShiftCalendarsScreenContent
 * together with the event handler. Tapping a template stores its uuid and opens the calendar
 * picker activity. When the picker returns, a TargetCalendarChanged event is sent for that uuid
 * with the picked calendar id, and the stored uuid is cleared.
 */
package app.zentalin.export.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import app.zentalin.R
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.color.toComposeColor
import app.zentalin.common.ui.components.ArrowForExpandable
import app.zentalin.common.ui.compose.Expandable
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardItemDivider
import app.zentalin.common.ui.compose.SectionCardItemHeight
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.compose.composeIf
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.ui.theme.launchSlideIn
import app.zentalin.common.ui.view.ComposePointView
import app.zentalin.common.utils.Constants
import app.zentalin.main.di.appModuleInstance
import app.zentalin.templates.ui.list.TemplateJobHeader

/**
 * Entry composable: creates or reuses the view model and passes its state to the stateless
 * content.
 */
@Composable
fun ShiftCalendarsScreen(
    calendars: List<String>,
    defaultCalendarId: String,
) {
    // The initializer runs only when no view model exists yet for this owner, so calendars or
    // defaultCalendarId passed on later recompositions do not reach an existing instance.
    val viewModel: ShiftCalendarsViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                ShiftCalendarsViewModel.Factory(
                    appModule = appModuleInstance
                ).create(
                    serializedCalendars = calendars,
                    defaultCalendarId = defaultCalendarId,
                )
            }
        }
    )
    // Collection pauses while the lifecycle is below STARTED and resumes with the latest state.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // The content gets only state and a callback, never the view model itself.
    ZentalinScreen(
        content = {
            ShiftCalendarsScreenContent(
                uiState = uiState,
                handleUiEvent = viewModel::handleUiEvent,
            )
        }
    )
}

/**
 * Holds no business state; all changes leave through handleUiEvent, and only UI-local values
 * (pending template, expanded flags) are kept here.
 */
@Composable
fun ShiftCalendarsScreenContent(
    uiState: ShiftCalendarsUiState,
    handleUiEvent: (ShiftCalendarsUiEvent) -> Unit,
) {
    val context = LocalContext.current
    // Saveable so the tapped template survives recreation while the picker activity is in front;
    // if it were lost, the result would arrive with no template and be dropped.
    var pendingTemplateId by rememberSaveable { mutableStateOf<String?>(null) }
    // A result is applied only when a template is pending; it carries the id the picker returned.
    val launcher =
        rememberLauncherForActivityResult(contract = AndroidCalendarsActivity.Contract()) { calendarId ->
            pendingTemplateId?.let {
                handleUiEvent(
                    ShiftCalendarsUiEvent.TargetCalendarChanged(
                        it,
                        calendarId,
                    )
                )
                // Cleared after use so a later result cannot be applied to the same template
                // again.
                pendingTemplateId = null
            }
        }

    Scaffold(
        topBar = {
        },
        bottomBar = {
        },
        containerColor = Theme.colors.backgroundSecondary,

        ) { innerPadding ->
        CenteredColumn(
            Modifier.verticalScroll(rememberScrollState()),
            Modifier
                .padding(horizontal = Theme.dimens.contentPadding)
                .padding(innerPadding),
        ) {

            // only show the expand arrow when there is more than one job
            val showAllJobs = remember(uiState.jobs.size) {
                // With a single job the header shows no arrow but still toggles on click.
                uiState.jobs.size > 1
            }

            // One header and one expandable card per job, in the order the state lists them.
            for (job in uiState.jobs) {
                // Templates are looked up by the job's calendarId; a job with no entry gets an
                // empty list.
                val templates = uiState.templates[job.calendarId] ?: emptyList()
                // Starts expanded only when the job has templates, so a job without templates
                // keeps its empty card hidden.
                var expanded by rememberSaveable { mutableStateOf(templates.isNotEmpty()) }

                // Jobs without templates get no spacer and no header.
                if (templates.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(Theme.dimens.contentPadding))

                    // Clicking the header flips the expanded flag that controls the card below.
                    TemplateJobHeader(
                        job = job,
                        clickEnabled = true,
                        onClick = { expanded = !expanded },
                        trailing = composeIf(showAllJobs) {
                            ArrowForExpandable(
                                expanded = expanded,
                                tint = Theme.colors.textPrimary,
                            )
                        }
                    )
                }

                // The card's contents are composed or hidden according to the expanded flag.
                Expandable(
                    visible = expanded,
                    content = {
                        SectionCard {
                            // The styles and strings below are resolved once per card and shared
                            // by all of its rows.
                            val textStyleTitle = Theme.types.normal
                            val subTextStyle = Theme.types.small.copy(
                                color = Theme.colors.textGray,
                                fontWeight = FontWeight.Bold,
                            )
                            val defaultTextStyle = Theme.types.smallDetail.copy(
                                color = Theme.colors.textSecondary,
                            )
                            val targetCalendarTextStyle = Theme.types.smallDetail.copy(
                                fontWeight = FontWeight.SemiBold,
                            )
                            val targetCalendarTextColor = Theme.colors.buttonPositive
                            val defaultText = stringResource(R.string.Default)
                            // The leading bullet and spaces separate the archived marker from the
                            // title.
                            val archivedText =
                                " \u2022 " + stringResource(R.string.template_list_archived)

                            // Each row shows the title, the target calendar, a coloured dot, and
                            // the template's point view. Tapping a row records the template uuid
                            // before launching the picker with the current target preselected and
                            // an empty choice allowed.
                            templates.forEach {
                                SectionCardItem(
                                    height = SectionCardItemHeight.EditTemplate,
                                    text = remember(
                                        it.template.title,
                                        it.template.archived
                                    ) {
                                        // Builds the title span and, for archived templates,
                                        // appends the bold gray marker; for example an archived
                                        // "Early" renders as "Early • " followed by the archived
                                        // label.
                                        buildAnnotatedString {
                                            withStyle(textStyleTitle.toSpanStyle()) {
                                                append(it.template.title)
                                            }
                                            if (it.template.archived) {
                                                withStyle(subTextStyle.toSpanStyle()) {
                                                    append(archivedText)
                                                }
                                            }
                                        }
                                    },
                                    subtitle = remember(
                                        it.default,
                                        it.targetCalendar,
                                    ) {
                                        // A default row reads like "Default (Work)" when the
                                        // target calendar is named Work; other rows show just the
                                        // calendar name.
                                        if (it.default) {
                                            "$defaultText (${it.targetCalendar.name})"
                                        } else it.targetCalendar.name
                                    },
                                    subtitleStyle = remember(
                                        it.default,
                                        it.targetCalendar,
                                    ) {
                                        // Three cases are handled. Default rows use the secondary
                                        // detail style. The none calendar uses its own colour in
                                        // semi-bold. Any other calendar uses the positive button
                                        // colour in semi-bold.
                                        if (it.default) {
                                            defaultTextStyle
                                        } else if (it.targetCalendar.id == Constants.EXPORT_NONE_CALENDAR_ID) {
                                            // Only the colour changes from the shared semi-bold
                                            // style.
                                            targetCalendarTextStyle.copy(
                                                color = it.targetCalendar.color.toComposeColor(),
                                            )
                                        } else targetCalendarTextStyle.copy(
                                            color = targetCalendarTextColor,
                                        )
                                    },
                                    subtitleIcon = composeIf(!it.default) {
                                        // An 8 dp circle in the target calendar's colour, shown
                                        // only for non-default rows.
                                        Box(
                                            modifier = Modifier
                                                .clip(CircleShape)
                                                .background(it.targetCalendar.color.toComposeColor())
                                                .size(8.dp)
                                        )
                                    },
                                    onClick = {
                                        pendingTemplateId = it.template.uuid
                                        launcher.launchSlideIn(
                                            context,
                                            AndroidCalendarsActivity.Params(
                                                includeEmpty = true,
                                                defaultCalendarId = uiState.defaultCalendarId,
                                                selectedCalendarId = it.targetCalendar.id,
                                                calendars = uiState.serializedCalendars.toTypedArray(),
                                            )
                                        )
                                    },
                                    leadingIcon = {
                                        ComposePointView(
                                            it.template,
                                            28.dp,
                                        )
                                    },
                                    trailing = {
                                    },
                                )

                                // Inset from the start so the divider does not run under the
                                // leading icon column.
                                SectionCardItemDivider(
                                    modifier = Modifier.padding(start = 38.dp)
                                )
                            }
                        }
                    },
                )
            }

            // Bottom spacing after the last job card, matching the spacing above each header.
            Spacer(modifier = Modifier.height(Theme.dimens.contentPadding))
        }
    }
}
