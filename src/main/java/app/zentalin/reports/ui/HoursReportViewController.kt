/*
 * Builds the hours-per-shift report from loaded events. It filters shifts by the selected jobs and
 * skipped templates, then sums the worked time for each template uuid on Dispatchers.Default.
 * All-day shifts count the configured all-day duration, and timed shifts add their working ranges
 * through addRangesToResult. It then switches to Dispatchers.Main to format the sums into an
 * HoursReportResult, which is stored in resultData only when the total is positive. After that it
 * sets loadDataFinished.
 */
package app.zentalin.reports.ui

import android.content.Context

import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.utils.ReportHoursResultFormat
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.workingRanges
import app.zentalin.reports.domain.Report
import app.zentalin.templates.domain.Template

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HoursReportViewController(context: Context, report: Report): ReportViewController(context, report) {

    override suspend fun loadData(events: List<Event>, eventsOverlappingStart: List<Event>, allTemplates: List<Template>, allJobs: List<Calendar>) {
        super.loadData(events, eventsOverlappingStart, allTemplates, allJobs)

        // The config and skip list are copied first, and the previous result is cleared.
        val config = reportUtil().decodeHoursReportConfig(report.config)
        val skipedShifts = report.skipTemplates.toMutableList()
        // Only jobs that still exist are kept. An empty list means no job filter.
        val jobs = report.jobs.filter { it -> allJobs.map { it.calendarId.value }.contains(it) }
        resultData = null

        withContext(Dispatchers.Default) {
            val allTemplateIds: MutableList<String> = mutableListOf()
            val usedTemplates: MutableList<Template> = mutableListOf()
            val resultTemplateHours: MutableMap<String, Double> = mutableMapOf()
            var resultHoursTotal = 0.0

            // With no job filter, every event counts. Otherwise an event counts only if its
            // calendar id is among the remaining jobs.
            val shifts = events.filter { event ->
                jobs.isEmpty() || jobs.contains(event.calendar.calendarId.value)
            }

            // Collect each used template once
            for (shift in shifts) {
                if (!skipedShifts.contains(shift.template.uuid)) {
                    // A shift whose template is not found in allTemplates is left out of the
                    // template list. Its hours are still summed in the next loop.
                    val template = allTemplates.firstOrNull { it.uuid == shift.template.uuid } ?: continue
                    if (usedTemplates.none { it.uuid == template.uuid }) {
                        usedTemplates.add(template)
                    }
                }
            }

            for (shift in shifts) {
                if (!skipedShifts.contains(shift.template.uuid)) {

                    val id = shift.template.uuid
                    if (shift.allDay) {
                        var duration = config.allDayDurationValue()
                        if (config.durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL) {
                            duration = reportUtil().convertDecimalToSexagesimalStringRounded(duration)
                        }
                        addDurationToResult(resultTemplateHours, TimeInterval(duration.toDouble()), id)
                    } else {
                        // A timed shift adds each of its working ranges to the sum for its
                        // template uuid.
                        addRangesToResult(resultTemplateHours, shift.workingRanges().ranges, id)
                    }
                }
            }

            // Templates are ordered by sortOrder, and equal sortOrders by localLastModified,
            // oldest first.
            usedTemplates.sortWith(Comparator { c1, c2 ->
                if (c1.sortOrder != c2.sortOrder) {
                    c1.sortOrder.compareTo(c2.sortOrder)
                } else {
                    c1.localLastModified.compareTo(c2.localLastModified)
                }
            })
            for (template in usedTemplates) {
                allTemplateIds.add(template.uuid)
            }

            // The total adds every template's sum, including sums for template uuids that have no
            // matching Template.
            for (key in resultTemplateHours.keys) {
                resultHoursTotal += resultTemplateHours[key]!!
            }

            withContext(Dispatchers.Main) {
                val result = HoursReportResult()

                // The decimal format uses formattedHours. Every other format uses
                // formattedDurationHours, and the per-template loop below follows the same rule.
                if (config.durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL) {
                    result.hoursTotal = TimeInterval(resultHoursTotal).formattedHours(context)
                } else {
                    result.hoursTotal = TimeInterval(resultHoursTotal).formattedDurationHours(context)
                }

                for (key in resultTemplateHours.keys) {
                    val duration = resultTemplateHours[key]!!
                    var hours = ""
                    if (config.durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL) {
                        hours = TimeInterval(duration).formattedHours(context)
                    } else {
                        hours = TimeInterval(duration).formattedDurationHours(context)
                    }
                    result.templateHours[key] = hours
                }

                result.templates = mutableListOf()
                // Templates are listed in sorted order, and only when some duration was summed
                // under their uuid.
                for (id in allTemplateIds) {
                    if (resultTemplateHours[id] != null) {
                        val template = usedTemplates.first { it.uuid == id }
                        result.templates.add(TemplateDummy(template))
                    }
                }

                // A total of 0, for example when every shift was filtered out or skipped, leaves
                // resultData null, so no result is shown.
                if (resultHoursTotal > 0) {
                    resultData = result
                } else {
                    resultData = null
                }

                loadDataFinished = true
            }
        }
    }
}
