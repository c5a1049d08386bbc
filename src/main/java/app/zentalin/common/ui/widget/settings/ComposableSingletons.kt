/*
 * Supplies fixed composable lambdas for a widget settings screen: navigation headers titled Widget
 * and Calendars, a back footer, section headlines for jobs, own calendars and device calendars,
 * and several calendar item dividers. Each value is a val in an object, so every access returns
 * the same lambda instance. Two private lambdas build a WidgetSettingsUiState and render
 * WidgetSettingsScreenContent with a no-op callback, one with filled lists and one with default
 * fields.
 */
package app.zentalin.common.ui.widget.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import app.zentalin.R
import app.zentalin.common.ui.components.bars.BackFooter
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.ui.compose.SectionCardHeadline
import app.zentalin.common.ui.compose.SectionCardItemDividerForCalendar
import app.zentalin.common.ui.theme.Theme

@Suppress("ktlint:standard:property-naming", "ktlint:standard:function-naming")
object ComposableSingletons {

    // Nested so that the JVM class name is ComposableSingletons$WidgetSettingsScreenKt.
    @Suppress("JavaObjectClass")
    object WidgetSettingsScreenKt {
        /**
         * stringResource resolves the title while composing, so the header text follows the
         * current resource configuration.
         */
        internal val `lambda$_1713643423`: @Composable () -> Unit = {
            NavigationHeader(stringResource(R.string.Widget))
        }

        /**
         * BackFooter takes no arguments here, so the same footer lambda is reused wherever it is
         * referenced.
         */
        internal val `lambda$1907257088`: @Composable () -> Unit = {
            BackFooter()
        }

        internal val `lambda$_1646216907`: @Composable () -> Unit = {
            NavigationHeader(stringResource(R.string.Calendars))
        }

        /**
         * The LazyItemScope receiver means this runs as the content of a lazy list item; the
         * spacer comes first so the headline sits one contentPadding below the item before it.
         */
        internal val `lambda$_1419164540`: @Composable LazyItemScope.() -> Unit = {
            Spacer(modifier = Modifier.height(Theme.dimens.contentPadding))

            SectionCardHeadline(stringResource(R.string.calendar_my_jobs))
        }

        /**
         * The divider lambdas all have the same body but are separate instances, so replacing one
         * leaves the others unchanged.
         */
        internal val `lambda$1457768458`: @Composable () -> Unit = {
            SectionCardItemDividerForCalendar()
        }

        internal val `lambda$1496017443`: @Composable LazyItemScope.() -> Unit = {
            Spacer(modifier = Modifier.height(Theme.dimens.contentPadding))

            SectionCardHeadline(stringResource(R.string.calendar_my_calendars))
        }

        internal val `lambda$77983145`: @Composable () -> Unit = {
            SectionCardItemDividerForCalendar()
        }

        internal val `lambda$2037077374`: @Composable () -> Unit = {
            SectionCardItemDividerForCalendar()
        }

        /**
         * Follows the same spacer-then-headline order as the jobs and calendars headlines, keeping
         * the gap between sections equal.
         */
        internal val `lambda$_1263553183`: @Composable LazyItemScope.() -> Unit = {
            Spacer(modifier = Modifier.height(Theme.dimens.contentPadding))

            SectionCardHeadline(stringResource(R.string.calendar_menu_my_device))
        }

        internal val `lambda$1613379815`: @Composable () -> Unit = {
            SectionCardItemDividerForCalendar()
        }

        internal val `lambda$183379146`: @Composable () -> Unit = {
            SectionCardItemDividerForCalendar()
        }

        internal val `lambda$_1196406167`: @Composable () -> Unit = {
            SectionCardItemDividerForCalendar()
        }

        /**
         * This state has the lists filled. The job calendar selection uses the id built from both
         * calendarId and ownerUserId.
         */
        private val `lambda$371268903`: @Composable () -> Unit = {
            val previewData = PreviewData
            val previewState =
                WidgetSettingsUiState(
                    false,
                    myJobs = listOf(previewData.jobCalendar),
                    myCalendars = listOf(previewData.eventCalendar),
                    sharedCalendars =
                        listOf(
                            WidgetSettingsUiState.SharedCalendarsSection(
                                "Sam",
                                listOf(previewData.SharedCalendar),
                            ),
                        ),
                    selectedZentalinCalendarIds =
                        setOf(
                            WidgetCalendarConfig.zentalinSelectionId(
                                previewData.jobCalendar.calendarId,
                                previewData.jobCalendar.ownerUserId,
                            ),
                        ),
                    selectedAndroidCalendarIds = setOf("1"),
                )

            WidgetSettingsScreenContent(
                previewState,
                {},
                previewData.androidCalendarState,
            )
        }

        /**
         * Passes only the first positional argument, false, and leaves every other field of
         * WidgetSettingsUiState at its default, as a counterpart to the filled preview above.
         */
        private val `lambda$134419497`: @Composable () -> Unit = {
            val previewState =
                WidgetSettingsUiState(
                    false,
                )

            WidgetSettingsScreenContent(
                previewState,
                {},
                PreviewData.androidCalendarState,
            )
        }
    }
}
