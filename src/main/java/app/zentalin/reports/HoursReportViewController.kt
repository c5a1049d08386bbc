package app.zentalin.reports

import android.content.Context
import android.os.AsyncTask

import app.zentalin.db.RealmDatabase
import app.zentalin.db.Report
import app.zentalin.db.TemplateDummy
import app.zentalin.db.workingRanges
import app.zentalin.model.CalendarDay
import app.zentalin.util.HoursReportConfig
import app.zentalin.util.Log
import app.zentalin.util.ReportHoursResultFormat
import app.zentalin.util.TimeInterval

/**
 * Totals working hours per template over the report range, leaving out templates in the report's
 * skip list.
 */
class HoursReportViewController(context: Context, report: Report): ReportViewController(context, report) {

    override fun loadData(dataLoadingId: Long, callback: ReportViewControllerCallback) {
        super.loadData(dataLoadingId, callback)

        LoadData(dataLoadingId).execute(callback)
    }

    /**
     * loadingId is checked again after loading, so that a result from an older request is dropped.
     */
    inner class LoadData(private val loadingId: Long): AsyncTask<ReportViewControllerCallback, Void, Void>() {

        lateinit var callback: ReportViewControllerCallback
        lateinit var config: HoursReportConfig
        lateinit var skipedShifts: MutableList<String>
        private val allTemplateIds: MutableList<String> = mutableListOf()
        private val allTemplates: MutableList<TemplateDummy> = mutableListOf()
        private val resultTemplateHours: MutableMap<String, Double> = mutableMapOf()
        private var resultHoursTotal: Double = 0.0

        /**
         * Runs before the background work. The config and skip list are copied here, and the
         * previous result is cleared.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            config = reportUtil().decodeHoursReportConfig(report.config())
            skipedShifts = mutableListOf()
            skipedShifts.addAll(report.skipTemplates())
            resultData = null
        }

        override fun doInBackground(vararg params: ReportViewControllerCallback?): Void? {
            callback = params[0]!!
            val c1 = this@HoursReportViewController

            val from = CalendarDay.fromDate(c1.rangeDates[0])
            val until = CalendarDay.fromDate(c1.rangeDates[1])
            val database = RealmDatabase(c1.context)
            val shifts = database.shiftsBetween(from, until)

            // Collect each used template once
            loop@ for (shift in shifts) {

                // This uses the same skip check as the summing loop, so skipped templates are
                // neither listed nor counted.
                if (!skipedShifts.contains(shift.templateId())) {
                    val template = shift.template()
                    for (dummy in allTemplates) {
                        if (dummy.uuid() == template.uuid()) {
                            continue@loop
                        }
                    }
                    allTemplates.add(TemplateDummy(template))
                }
            }

            for (shift in shifts) {
                if (!skipedShifts.contains(shift.templateId())) {

                    val id = shift.templateId()
                    if (shift.allDay()) {
                        // An all-day shift counts the configured all-day duration, not its own
                        // times.
                        var duration = config.allDayDurationValue()
                        if (config.durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL) {
                            duration = reportUtil().convertDecimalToSexagesimalStringRounded(duration)
                        }
                        addDurationToResult(resultTemplateHours, TimeInterval(duration.toDouble()), id)
                    } else {
                        addRangesToResult(resultTemplateHours, workingRanges(shift).ranges, id)
                    }
                }
            }

            // Templates are ordered by sortOrder, and ties are broken by localLastModified. This
            // order is the display order of result.templates.
            allTemplates.sortWith(Comparator { c1, c2 ->
                if (c1.sortOrder() != c2.sortOrder()) {
                    c1.sortOrder().compareTo(c2.sortOrder())
                } else {
                    c1.localLastModified().compareTo(c2.localLastModified())
                }
            })
            for (template in allTemplates) {
                allTemplateIds.add(template.uuid())
            }

            // The total is the sum over every template counted.
            for (key in resultTemplateHours.keys) {
                resultHoursTotal += resultTemplateHours[key]!!
            }

            database.close()
            return null
        }

        override fun onPostExecute(result: Void?) {
            val c1 = this@HoursReportViewController

            // A result from a load that is no longer current is dropped, and the callback is not
            // called.
            if (loadingId == c1.dataLoadingId) {

                val result = HoursReportResult()

                if (config.durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL) {
                    result.hoursTotal = TimeInterval(resultHoursTotal).formattedHours(c1.context)
                } else {
                    result.hoursTotal = TimeInterval(resultHoursTotal).formattedDurationHours(c1.context)
                }

                for (key in resultTemplateHours.keys) {
                    val duration = resultTemplateHours[key]!!
                    var hours = ""
                    if (config.durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL) {
                        hours = TimeInterval(duration).formattedHours(c1.context)
                    } else {
                        hours = TimeInterval(duration).formattedDurationHours(c1.context)
                    }
                    result.templateHours[key] = hours
                }

                result.templates = mutableListOf()
                for (id in allTemplateIds) {
                    // Only templates that recorded hours are listed, in the sorted order.
                    if (resultTemplateHours[id] != null) {
                        val template = RealmDatabase(c1.context).findTemplateByUuid(id)!!
                        result.templates.add(TemplateDummy(template))
                    }
                }

                // A zero total leaves resultData null instead of an empty result.
                if (resultHoursTotal > 0) {
                    c1.resultData = result
                } else {
                    c1.resultData = null
                }

                c1.loadDataFinished = true
                callback.completion()
            } else {
                Log.d("new loadingId - skip result")
            }
        }
    }
}
