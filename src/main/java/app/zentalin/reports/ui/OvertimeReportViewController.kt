/*
 * Computes an overtime report by comparing the hours a person was expected to work in the report
 * range with the hours their events cover. After the base loader runs, it lists every day in
 * rangeDates and sums the expected hours, either per weekday or from monthly values. It then sums
 * the worked hours of matching events, per template, through addDurationToResult and
 * addRangesToResult. The totals are computed on Dispatchers.Default, and the formatted
 * OvertimeReportResult and the finished flag are set on Dispatchers.Main.
 */
package app.zentalin.reports.ui

import android.content.Context

import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.HolidayUtil
import app.zentalin.common.utils.ReportHoursResultFormat
import app.zentalin.common.utils.ReportRange
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.workingRanges
import app.zentalin.reports.domain.Report
import app.zentalin.templates.domain.Template

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OvertimeReportViewController(context: Context, report: Report) : ReportViewController(context, report) {

    override suspend fun loadData(
        events: List<Event>,
        eventsOverlappingStart: List<Event>,
        allTemplates: List<Template>,
        allJobs: List<Calendar>
    ) {
        // The base loader is called first, before this method reads rangeDates or resets
        // resultData.
        super.loadData(events, eventsOverlappingStart, allTemplates, allJobs)
        withContext(Dispatchers.Default) {
            var hoursToWork = 0.0
            var hoursWorked = 0.0
            val templateDurations = mutableMapOf<String, Double>()
            var invalidRange = false
            val config = reportUtil().decodeOvertimeReportConfig(report.config)
            val skipTemplates = report.skipTemplates.toMutableList()
            val jobUuids = report.jobs
            // Keeps only the report's job ids that exist in allJobs. If this list ends up empty,
            // every event's job matches later.
            val jobs = (jobUuids.filter {
                allJobs.map { it.calendarId.value }.contains(it)
            }).toMutableList()

            // Cleared so that no earlier result is visible while this one is being computed.
            resultData = null

            // build dates range
            val firstDay = CalendarDay.fromDate(rangeDates[0])
            val lastDay = CalendarDay.fromDate(rangeDates[1])
            val dates = mutableListOf<CalendarDay>()
            dates.add(firstDay)
            // The list holds both end days. A range from the 1st to the 3rd gives three days, and
            // a single-day range gives one.
            if (firstDay.toDateInt() != lastDay.toDateInt()) {
                var nextDay = firstDay
                while (true) {
                    nextDay = nextDay.calendarDayByAdding(1)
                    dates.add(nextDay)
                    // The loop stops once it reaches or passes lastDay, so lastDay is the final
                    // day added.
                    if (nextDay.toDateInt().toInt() >= lastDay.toDateInt()) break
                }
            }

            // regular hour calc
            dates.forEach { date ->
                if (config.useMonthlyValue()) {
                    // In monthly mode hoursToWork is assigned, not added to. Every day therefore
                    // computes the same value, and the last one is kept. A MONTH range uses the
                    // month of the range start, a YEAR range sums months 1 to 12, and any other
                    // range sets invalidRange and leaves 0.
                    val rangeType = reportUtil().reportRangeConfig.typeValue()
                    var monthlyHours = 0.0
                    if (rangeType == ReportRange.MONTH) {
                        monthlyHours = config.regularHourMonth(CalendarDay.fromDate(rangeDates[0]).month)
                        // When the display format is decimal, each configured value goes through
                        // convertDecimalToSexagesimal before it is added to the totals.
                        if (config.durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL) {
                            monthlyHours = reportUtil().convertDecimalToSexagesimal(monthlyHours)
                        }

                    } else if (rangeType == ReportRange.YEAR) {
                        for (value in 1..12) {
                            var monthValue = config.regularHourMonth(value)
                            if (config.durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL) {
                                monthValue = reportUtil().convertDecimalToSexagesimal(monthValue)
                            }
                            monthlyHours += monthValue
                        }
                    } else {
                        invalidRange = true
                    }
                    hoursToWork = monthlyHours
                } else {
                    // add additional day to work
                    if (config.ignoreHolidayValue() || !HolidayUtil.get(context).hasHoliday(date)) {
                        var dayValue = config.regularHourDay(
                            CalUtil.get(context).weekdayForDay(date),
                            config.durationFormatValue(),
                            context
                        )
                        if (config.durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL) {
                            dayValue = reportUtil().convertDecimalToSexagesimal(dayValue)
                        }
                        hoursToWork += dayValue
                    }
                }
            }

            // hours worked calc
            events.forEach { event ->
                val jobMatches = jobs.isEmpty() || jobs.contains(event.calendar.calendarId.value)
                if (skipTemplates.contains(event.template.uuid) || !jobMatches) {
                    return@forEach
                }

                event.template.uuid.let { templateUuid ->
                    if (event.allDay) {
                        // all day template
                        var allDayDuration = config.allDayDurationValue()!!.toDouble()
                        if (config.durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL) {
                            allDayDuration = reportUtil().convertDecimalToSexagesimal(allDayDuration)
                        }
                        addDurationToResult(templateDurations, TimeInterval(allDayDuration), templateUuid)
                    } else {
                        // Timed events add their working ranges under their template uuid.
                        val interval = event.workingRanges().ranges
                        addRangesToResult(templateDurations, interval, templateUuid)
                    }
                }
            }

            // The per-template totals are summed into the single worked-hours figure.
            templateDurations.values.forEach { value ->
                hoursWorked += value
            }

            withContext(Dispatchers.Main) {
                // The sign is kept apart from the amount. For example, 35 hours worked against 40
                // expected gives -5, so the prefix becomes "-" and 5 is formatted.
                var totalHours = hoursWorked - hoursToWork
                var prefix = ""
                if (totalHours < 0) {
                    prefix = "-"
                    totalHours *= -1.0
                }
                val result = OvertimeReportResult()

                // All three fields use the same formatter, chosen by the configured duration
                // format.
                if (config.durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL) {
                    result.regularHours = app.zentalin.common.utils.TimeInterval(hoursToWork).formattedHours(context)
                    result.hoursWorked = app.zentalin.common.utils.TimeInterval(hoursWorked).formattedHours(context)
                    result.overtime = prefix + app.zentalin.common.utils.TimeInterval(totalHours).formattedHours(context)
                } else {
                    result.regularHours = app.zentalin.common.utils.TimeInterval(hoursToWork).formattedDurationHours(context)
                    result.hoursWorked = app.zentalin.common.utils.TimeInterval(hoursWorked).formattedDurationHours(context)
                    result.overtime = prefix + app.zentalin.common.utils.TimeInterval(totalHours).formattedDurationHours(context)
                }

                result.invalidRange = invalidRange
                resultData = result
                // The flag is set after resultData, so anything that checks it finds the result
                // already in place.
                loadDataFinished = true
            }
        }
    }


}
