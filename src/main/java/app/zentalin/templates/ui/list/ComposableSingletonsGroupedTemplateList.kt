/*
 * Defines composable lambdas held in top-level values: a shared divider, two icons, a title, and
 * three preview bodies for the grouped template list. Each preview builds two calendars, maps each
 * calendar id to two sample templates, wraps them in a GroupedTemplateListUiState.Content and
 * renders GroupedTemplateListContent with an empty handleUiEvent and a null externalHandleUiEvent.
 * The previews differ only in mode and selection. The scaffold preview toggles edit mode through
 * remembered state, the archive preview fixes Archive mode, and the selection preview uses
 * Selection mode with a selected event.
 */
package app.zentalin.templates.ui.list

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.ui.compose.SectionCardItemDivider
import app.zentalin.common.ui.theme.Theme
import app.zentalin.templates.domain.newEventFor

/**
 * Held as a top-level val, so every caller shares one lambda instance rather than creating one per
 * call site; the divider starts 38.dp in from the leading edge.
 */
@Suppress("ktlint:standard:function-naming")
internal val templateItemDivider = @Composable {
    SectionCardItemDivider(modifier = Modifier.Companion.padding(start = 38.dp)) }

/**
 * Sized to 28.dp and tinted with the primary text colour; a null contentDescription leaves the
 * icon out of accessibility announcements.
 */
@Suppress("ktlint:standard:function-naming")
internal val addTemplateIcon = @Composable {
    Icon(painter = painterResource(R.drawable.icon_add), contentDescription = null, modifier = Modifier.Companion.size(28.dp), tint = Theme.colors.textPrimary) }

@Suppress("ktlint:standard:function-naming")
internal val templateDetailIcon: @Composable RowScope.() -> Unit = {
    Icon(painter = painterResource(R.drawable.icon_detail), contentDescription = null, tint = Theme.colors.imageSecondary) }

/**
 * Used as the TopAppBar title in the scaffold preview below.
 */
@Suppress("ktlint:standard:function-naming")
internal val previewTopBarTitle = @Composable {
    Text(text = "Templates Preview") }

@OptIn(ExperimentalMaterial3Api::class)
@Suppress("ktlint:standard:function-naming")
internal val groupedTemplateListScaffoldPreview = @Composable {
    // The second calendar needs its own CalendarId; `put` overwrites on an equal key, so two
    // calendars sharing an id would collapse into one group in `templates`.
    val calendars = listOf(
                PreviewData.jobCalendar,
                PreviewData.jobCalendar.copy(calendarId = CalendarId("abc"), name = "Second Job", color = "ff4fc4")
            )
    // remember keeps the toggle across recompositions; without it the flag would reset to false
    // every time the preview recomposed, and the button would appear to do nothing.
    val editMode = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = previewTopBarTitle,
                actions = {
                    Button(onClick = { editMode.value = editMode.value.not() }) {
                        // Reading editMode.value here makes the label follow the state: starting
                        // at false, one tap flips it to true and the button shows "Cancel".
                        Text(text = if (editMode.value) "Cancel" else "Edit")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Theme.colors.backgroundSecondary
                )
            )
        },
        containerColor = Theme.colors.backgroundSecondary
    )
    { innerPadding ->
        val uiState = GroupedTemplateListUiState.Content(
            editMode = editMode.value,
            jobs = calendars,
            templates = buildMap {
                // Every calendar gets two templates that differ only in title, so each group holds
                // more than one row.
                for (calendar in calendars) {
                    // With two distinct calendar ids this loop leaves two map entries of two
                    // templates each, so four template rows in total.
                    put(
                        calendar.calendarId,
                        listOf(
                            PreviewData.Template,
                            PreviewData.Template.copy(
                                title = "a"
                            )
                        )
                    )
                }
            }
        )

        // Scaffold's innerPadding is applied here so the list starts below the top bar, which is
        // why contentPadding below can stay empty.
        Box(
            modifier = Modifier.Companion.padding(innerPadding),
            contentAlignment = Alignment.Companion.TopStart
        ) {
            // handleUiEvent discards every event and externalHandleUiEvent is null, so in this
            // preview only the Edit button changes what is shown.
            GroupedTemplateListContent(
                uiState = uiState,
                handleUiEvent = {},
                externalHandleUiEvent = null,
                selectedEvent = null,
                contentPadding = PaddingValues()
            )
        }
    } }

@Suppress("ktlint:standard:function-naming")
internal val groupedTemplateListArchivePreview = @Composable {
    val calendars = listOf(
                PreviewData.jobCalendar,
                PreviewData.jobCalendar.copy(calendarId = CalendarId("abc"), name = "Second Job", color = "ff4fc4")
            )
    // A Surface provides the background instead of a Scaffold; with no top bar there is no inner
    // padding to apply.
    Surface(color = Theme.colors.backgroundSecondary) {
        // editMode is fixed to false, so only the Archive mode distinguishes this state from the
        // scaffold preview's initial one.
        val uiState = GroupedTemplateListUiState.Content(
            editMode = false,
            mode = GroupedTemplateListMode.Archive,
            jobs = calendars,
            templates = buildMap {
                for (calendar in calendars) {
                    put(
                        calendar.calendarId,
                        listOf(
                            PreviewData.Template,
                            PreviewData.Template.copy(
                                title = "a"
                            )
                        )
                    )
                }
            }
        )

        GroupedTemplateListContent(
            uiState = uiState,
            handleUiEvent = {},
            externalHandleUiEvent = null,
            selectedEvent = null,
            contentPadding = PaddingValues()
        )
    } }

@Suppress("ktlint:standard:function-naming")
internal val groupedTemplateListSelectionPreview = @Composable {
    val calendars = listOf(
                PreviewData.jobCalendar,
                PreviewData.jobCalendar.copy(calendarId = CalendarId("abc"), name = "Second Job", color = "ff4fc4")
            )
    Surface(color = Theme.colors.backgroundSecondary) {
        // Same data as the archive preview; only the mode differs.
        val uiState = GroupedTemplateListUiState.Content(
            editMode = false,
            mode = GroupedTemplateListMode.Selection,
            jobs = calendars,
            templates = buildMap {
                for (calendar in calendars) {
                    put(
                        calendar.calendarId,
                        listOf(
                            PreviewData.Template,
                            PreviewData.Template.copy(
                                title = "a"
                            )
                        )
                    )
                }
            }
        )

        // The only preview with a non-null selectedEvent, built by newEventFor from the sample
        // template and a default-constructed CalendarDay.
        GroupedTemplateListContent(
            uiState = uiState,
            handleUiEvent = {},
            externalHandleUiEvent = null,
            selectedEvent = PreviewData.Template.newEventFor(CalendarDay()),
            contentPadding = PaddingValues()
        )
    } }
