/*
 * Test helpers that store reports, templates and shifts through the app's repositories, each call
 * blocking until the data is saved. The data goes into the shared appModuleInstance, so activities
 * and controllers started later read it. load runs a report controller's loadData on an IO
 * coroutine and waits for it, then returns the controller's result. The remaining helpers launch
 * activities and find the keyboard cards, rows, tab pages and drawn report views that the screen
 * tests tap or read.
 */
package app.zentalin.reports.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.utils.ReportType
import app.zentalin.event.domain.models.Event
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import app.zentalin.reports.domain.Report
import app.zentalin.shared.domain.models.Break
import app.zentalin.templates.domain.Template
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Stored data for the report tests, made through the app's own repositories. */
internal object ReportFixtures {

    /**
     * A getter, so each helper reads the current module instance.
     */
    private val app get() = appModuleInstance

    /**
     * Each update only runs when its value is given; the report is then read back, so the returned
     * copy carries the updates.
     */
    fun report(type: ReportType, config: String? = null, skip: List<String> = listOf(), jobs: List<String> = listOf()): Report = runBlocking {
        val repo = app.reportModule.reportRepository
        val r = repo.createReport(type, false)
        if (config != null) repo.updateReportConfig(r, config)
        if (skip.isNotEmpty()) repo.updateReportSkipTemplates(r, skip)
        if (jobs.isNotEmpty()) repo.updateReportJobs(r, jobs)
        repo.findReportByUuid(r.uuid)!!
    }

    /**
     * Reads the saved copy again, so a test sees config changes made through the screens; throws
     * if the report no longer exists.
     */
    fun stored(report: Report): Report = runBlocking { app.reportModule.reportRepository.findReportByUuid(report.uuid)!! }

    /** A shift template of [job], else of the default job calendar; times in seconds of the day. */
    fun template(title: String, start: Double, end: Double, breaks: List<Break> = listOf(), allDay: Boolean = false, job: Calendar? = null): Template = runBlocking {
        // Default calendars are created first so the lookup below finds a job calendar.
        app.calendarModule.calendarRepository.createDefaultCalendars()
        // Without a given job, takes the first job calendar that is not deleted.
        val job = job ?: app.calendarModule.calendarRepository.getCalendarsForTypeNotDeleted(CalendarType.Job).first()
        // A fresh uuid and no cloud id, notifications or location, so each template is a separate
        // stored record.
        val t = PreviewData.Template.copy(
            uuid = UUID.randomUUID().toString(), cloudId = null, calendar = job, title = title,
            abbreviation = title.take(2), startTime = start, endTime = end, breaks = breaks, allDay = allDay,
            notifications = listOf(), location = null,
        )
        app.templateModule.templateRepository.createTemplate(t)
        // Returns the template as the repository stored it.
        app.templateModule.templateRepository.findTemplateByUuid(t.uuid)!!
    }

    /**
     * atHour is in hours and minutes in minutes; both are stored as seconds, and the last flag
     * marks whether the break is paid.
     */
    fun unpaidBreak(atHour: Double, minutes: Int) = Break(UUID.randomUUID().toString(), atHour * 3600, minutes * 60.0, false)
    fun paidBreak(atHour: Double, minutes: Int) = Break(UUID.randomUUID().toString(), atHour * 3600, minutes * 60.0, true)

    fun shift(day: CalendarDay, template: Template): String = runBlocking {
        // Returns the string createShiftWithTemplate returns for the stored shift.
        app.eventModule.zentalinEventRepository.createShiftWithTemplate(day, template, null, null)
    }

    fun shifts(from: CalendarDay, to: CalendarDay): List<Event> = runBlocking {
        app.eventModule.zentalinEventRepository.shiftsBetween(from, to)
    }

    /**
     * Runs a report controller over [from]..[to] as ReportPageFragment does (loadData off the main thread, its
     * result handed back on the main looper) and returns its result.
     */
    fun <T : ReportResult> load(vc: ReportViewController, from: CalendarDay, to: CalendarDay, overlapping: List<Event> = listOf()): T? {
        // All templates and all job calendars that are not deleted go to loadData, whatever the
        // report filters.
        val templates = runBlocking { app.templateModule.templateRepository.findAllTemplates() }
        val jobs = runBlocking { app.calendarModule.calendarRepository.getCalendarsForTypeNotDeleted(CalendarType.Job) }
        // The range must be set before loadData runs.
        vc.rangeDates = listOf(from.toDate(), to.toDate())
        val events = shifts(from, to)
        // loadData runs off the main thread; waitUntil keeps polling until it is done, and await
        // then rethrows any failure from it.
        val job = GlobalScope.async(Dispatchers.IO) { vc.loadData(events, overlapping, templates, jobs) }
        Screens.waitUntil { job.isCompleted }
        runBlocking { job.await() }
        // Fails if the coroutine ended without the controller marking its load as finished.
        check(vc.loadDataFinished) { "controller did not finish" }
        // The cast is unchecked: a wrong T only fails where the caller uses the result.
        @Suppress("UNCHECKED_CAST")
        return vc.resultData as T?
    }

    fun <T : Activity> launch(type: Class<T>, extras: Intent.() -> Unit = {}): T =
        Robolectric.buildActivity(type, Intent(RuntimeEnvironment.getApplication(), type).apply(extras)).setup().get()

    /** The view of the card (keyboard, dialog) the activity shows last. */
    inline fun <reified T : Fragment> card(activity: FragmentActivity): View {
        // Idling first lets pending fragment work finish; last() throws when no fragment of type T
        // is shown.
        Screens.idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<T>().last().requireView()
    }

    /** Taps keys on a card, as a user types them. */
    fun type(card: View, vararg keys: String) = keys.forEach { check(Screens.tap(card, it)) { "no key $it" } }

    /** The row of a settings list that shows [label]. */
    fun row(activity: Activity, label: String): View {
        // Depth-first search for a shown TextView whose text equals label exactly; the first match
        // in child order wins.
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == label && v.isShown -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var v: View = find(activity.window.decorView) ?: error("no row $label")
        // Climbs until the parent is a RecyclerView, so the result is the whole list item; label
        // must lie inside such a list.
        while ((v.parent as? View) !is RecyclerView) v = v.parent as View
        return v
    }

    /** The Reports tab as the app shows it, once its current page has loaded. */
    fun reportsTab(): TabbarActivity {
        Screens.noAnimations()
        val activity = Robolectric.buildActivity(TabbarActivity::class.java).setup().get()
        check(Screens.tap(activity, RuntimeEnvironment.getApplication().getString(R.string.Reports)))
        // Waits for the page that is showing to finish loading, then idles a little more so its
        // views are drawn.
        Screens.waitUntil { currentPage(activity)?.loadingFinished() == true }
        Screens.idle(100)
        return activity
    }

    fun currentPage(activity: TabbarActivity): ReportPageFragment? {
        // Null while there is not exactly one ReportsFragment or no pager yet; the page is looked
        // up by the tag f followed by the current item index.
        val reports = activity.supportFragmentManager.fragments.filterIsInstance<ReportsFragment>().singleOrNull() ?: return null
        val pager = reports.pager ?: return null
        return activity.supportFragmentManager.findFragmentByTag("f${pager.currentItem}") as? ReportPageFragment
    }

    /** The results the page's report views draw, in their order. */
    fun shownResults(page: ReportPageFragment): List<ReportResult?> {
        // Collects report content views depth-first in child order; an item's data may be null.
        fun views(v: View): List<BaseReportContentView> = when (v) {
            is BaseReportContentView -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { views(v.getChildAt(it)) }
            else -> listOf()
        }
        return views(page.recyclerView).map { it.data }
    }
}
