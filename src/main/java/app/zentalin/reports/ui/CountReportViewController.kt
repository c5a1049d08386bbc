package app.zentalin.reports.ui

import android.content.Context

import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.HolidayUtil
import app.zentalin.common.utils.ViewUtil
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.workingDuration
import app.zentalin.reports.domain.Report
import app.zentalin.templates.domain.Template

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun addShiftToResult(resultTemplates: MutableMap<String, Any>, templateUUID: String, isHalf: Boolean) {

    // A full shift counts 1 and a half shift 0.5, so two full shifts and one half give 2.5.
    var count = 1.0
    if (isHalf) {
        count = 0.5
    }

    if (resultTemplates[templateUUID] != null) {
        count += (resultTemplates[templateUUID] as Number).toDouble()
    }

    resultTemplates[templateUUID] = count
}

/**
 * Counts the shifts per template over the report range. Skipped templates, excluded holidays and
 * excluded weekdays are left out, and a short shift can count as half.
 */
class CountReportViewController(context: Context, report: Report) : ReportViewController(context, report) {

    override suspend fun loadData(events: List<Event>, eventsOverlappingStart: List<Event>, allTemplates: List<Template>, allJobs: List<Calendar>) {
        super.loadData(events, eventsOverlappingStart, allTemplates, allJobs)

        // The config and the skip list stay fixed for this load. The skip list is copied into a
        // new list.
        val config = reportUtil().decodeCountReportConfig(report.config)
        val skipedShifts = report.skipTemplates.toMutableList()
        // Only jobs that still exist are kept. An empty list means no job filter.
        val jobs = report.jobs.filter { it -> allJobs.map { it.calendarId.value }.contains(it) }
        resultData = null

        withContext(Dispatchers.Default) {
            val shifts = events.filter { event ->
                jobs.isEmpty() || jobs.contains(event.calendar.calendarId.value)
            }

            // calculate results
            val resultTemplates = LinkedHashMap<String, Any>()

            // add templates unique in this result
            val templatesSorted = mutableListOf<Template>()
            // Collects each template once, in order of first appearance, and leaves out only
            // skipped templates. Holiday and weekday rules are not applied here, so a template may
            // end up with no counted shift.
            for (shift in shifts) {
                if (!skipedShifts.contains(shift.template.uuid)) {
                    val template = allTemplates.firstOrNull { it.uuid == shift.template.uuid } ?: continue
                    if (templatesSorted.none { it.uuid == template.uuid }) {
                        templatesSorted.add(template)
                    }
                }
            }

            // put all shifts in map
            for (shift in shifts) {

                // Checks run in this order: template skip, then holidays, then weekdays. Each
                // later check runs only if the shift is not already skipped.
                var isSkip = false

                // skip by template id
                if (skipedShifts.contains(shift.template.uuid)) {
                    isSkip = true
                }

                // skip holidays
                if (!isSkip && config.isExcludeHolidays()) {
                    val day = CalendarDay(shift.date)
                    if (HolidayUtil.get(context).hasHoliday(day)) {
                        isSkip = true
                    }
                }

                // skip weekdays
                if (!isSkip && config.excludeDays != null && config.excludeDays!!.size > 0) {

                    // all weekdays excluded: only holidays are counted,
                    // unless holidays are excluded as well
                    if (config.excludeDays!!.size == 7) {
                        // A holiday is counted here even though its weekday is excluded.
                        if (!config.isExcludeHolidays()) {
                            val day = CalendarDay(shift.date)
                            isSkip = !HolidayUtil.get(context).hasHoliday(day)
                        } else {
                            isSkip = true
                        }
                    } else {

                        // weekday of the shift
                        for (weekday in 1..7) {
                            // excludeDays is looked up by weekday number 1..7 and compared with
                            // weekdayForDay. A missing or false entry keeps the shift.
                            val skip = config.excludeDays!![weekday]
                            if (skip != null && skip == true) {
                                val day = CalendarDay(shift.date)
                                if (weekday == CalUtil.get(context).weekdayForDay(day)) {
                                    isSkip = true
                                    break
                                }
                            }
                        }
                    }
                }

                if (!isSkip) {
                    // A shift counts as half only if a threshold is set, the shift is not all-day,
                    // and its working duration is at most the threshold. With a 4 hour threshold,
                    // a 3.5 hour shift counts 0.5 and a 5 hour shift counts 1.0.
                    addShiftToResult(resultTemplates, shift.template.uuid, config.halfDayDurationValue()
                            > 0 && !shift.allDay && shift.workingDuration().value
                            <= config.halfDayDurationValue())
                }
            } // end shifts

            // get the sorted templates for this shifts
            templatesSorted.sortWith(Comparator { t1, t2 -> if (t1.sortOrder != t2.sortOrder) t1.sortOrder.compareTo(t2.sortOrder) else t1.localLastModified.compareTo(t2.localLastModified) })

            // calc totals
            var total = 0.0
            // For example, two full shifts and one half shift give a total of 2.5.
            for (value in resultTemplates.values) {
                total += (value as Number).toDouble()
            }

            withContext(Dispatchers.Main) {
                val result = CountReportResult()

                // overall count
                result.countTotal = ViewUtil.get(context).formatCount(total)

                // values per template
                for (key in resultTemplates.keys) {
                    val count = (resultTemplates[key] as Number).toDouble()
                    result.templateCount[key] = ViewUtil.get(context).formatCount(count)
                }

                // Drops templates collected earlier whose shifts were all skipped by the holiday
                // or weekday rules.
                result.templates = templatesSorted.filter { resultTemplates[it.uuid] != null }

                // call show only if data has been found
                resultData = if (total > 0.0) result else null

                loadDataFinished = true
            }
        }
    }
}
