/*
 * Builds an overtime report by comparing the hours required over the report's date range with the
 * hours worked in the shifts of that range. loadData starts a LoadData task tagged with a loading
 * id. onPreExecute decodes the config and copies the skipped template ids, and doInBackground
 * fills the result fields from the database and the config. onPostExecute drops the result if
 * dataLoadingId has changed since the task began; otherwise it formats worked, required and signed
 * overtime into resultData, sets loadDataFinished and calls the callback's completion.
 */
package app.zentalin.reports

import android.content.Context
import android.os.AsyncTask
import app.zentalin.db.Event
import app.zentalin.db.RealmDatabase
import app.zentalin.db.Report
import app.zentalin.db.TemplateDummy
import app.zentalin.db.workingRanges
import app.zentalin.model.CalendarDay
import app.zentalin.util.CalUtil
import app.zentalin.util.HolidayUtil
import app.zentalin.util.Log
import app.zentalin.util.OvertimeReportConfig
import app.zentalin.util.ReportHoursResultFormat
import app.zentalin.util.ReportRange
import app.zentalin.util.TimeInterval

class OvertimeReportViewController(context: Context, report: Report) :
    ReportViewController(context, report) {


    /**
     * Runs the base loadData first and then starts a fresh task tagged with loadingId, so a later
     * call with another id makes this task's result be discarded in onPostExecute.
     */
    override fun loadData(loadingId: Long, callback: ReportViewControllerCallback) {
        super.loadData(loadingId, callback)

        val ld = LoadData(loadingId)
        ld.execute(callback)
    }


    /**
     * Declared inner so it can read the controller's report, rangeDates, context and
     * dataLoadingId, and write resultData when done.
     */
    inner class LoadData internal constructor(private val loadingId: Long) :
        AsyncTask<ReportViewControllerCallback, Void, Void>() {

        /**
         * Set from the first execute argument in doInBackground and used in onPostExecute, so
         * execute must be given at least one callback.
         */
        lateinit var callback: ReportViewControllerCallback
        lateinit var config: OvertimeReportConfig
        lateinit var skipedShifts: MutableList<String>
        /**
         * Worked hours summed per template id in insertion order; only the total of the values
         * feeds the report.
         */
        private val resultTemplateHours: MutableMap<String, Double> = LinkedHashMap()
        /**
         * Set when the configured range type is neither month nor year while monthly values are in
         * use.
         */
        private var resultInvalidRange: Boolean = false
        private var resultRequiredHours = 0.0
        private var resulthoursWorked = 0.0


        override fun onPreExecute() {
            super.onPreExecute()

            // Decoded on the calling thread before the background work starts, so doInBackground
            // and onPostExecute both see the same config.
            config = reportUtil().decodeOvertimeReportConfig(report.config())

            skipedShifts = ArrayList()
            skipedShifts.addAll(report.skipTemplates())

            // Clears any earlier result so a stale report is not shown while this load runs.
            resultData = null
        }

        override fun doInBackground(vararg params: ReportViewControllerCallback): Void? {
            callback = params[0]

            // Both ends are included in the day list built below.
            val startDay = CalendarDay.fromDate(rangeDates[0])
            val endDay = CalendarDay.fromDate(rangeDates[1])

            // --- LOAD SHIFTS TO BUILD TEMPLATE DUMMYIES ---
            val db = RealmDatabase(context)
            val shifts: List<Event> = db.shiftsBetween(startDay, endDay)

            // --- ITERATE FROM START TO END DATE ---
            val allDays = ArrayList<CalendarDay>()
            var day = startDay
            allDays.add(day)

            // For a start on the 3rd and an end on the 5th the list becomes 3, 4, 5. Equal dates
            // give a single day. If the end is before the start, the do-while still adds the day
            // after the start once before its condition fails.
            if (startDay.toDateInt() != endDay.toDateInt()) {
                do {
                    day = day.calendarDayByAdding(1)
                    allDays.add(day)
                } while (day.toDateInt() < endDay.toDateInt())
            }

            // --- SUM REQUIRED HOURS ---
            for (allDay in allDays) {

                // In monthly mode every day's pass computes the same total and overwrites
                // resultRequiredHours, so the result is one monthly or yearly figure however many
                // days there are.
                if (config.useMonthlyValue()) {

                    val rc = reportUtil().reportRangeConfig
                    val typeValue = rc.typeValue()

                    // monthly values replace the required hours for the whole range
                    var requiredHours = 0.0

                    when (typeValue) {
                        ReportRange.MONTH -> {
                            // The month always comes from the range start, not from the current
                            // loop day.
                            val dayInMonth = CalendarDay.fromDate(rangeDates[0]).month
                            requiredHours = config.regularHourMonth(monthOfYear = dayInMonth)

                            if (config.durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL) {
                                // convert decimal hours to sexagesimal
                                requiredHours = reportUtil().convertDecimalToSexagesimal(
                                    decimalHours = requiredHours
                                )
                            }
                        }

                        ReportRange.YEAR -> {

                            // A year range requires the sum of all twelve monthly values, each
                            // converted the same way as in the month case.
                            for (i in 1..12) {

                                var monthValue =
                                    config.regularHourMonth(monthOfYear = i)

                                if (config.durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL) {
                                    // convert decimal hours to sexagesimal
                                    monthValue = reportUtil()
                                        .convertDecimalToSexagesimal(decimalHours = monthValue)
                                }
                                requiredHours += monthValue
                            }
                        }
                        else -> {
                            // Any other range type leaves requiredHours at 0, and the report is
                            // flagged as an invalid range.
                            resultInvalidRange = true
                        }
                    }

                    resultRequiredHours = requiredHours

                } else {

                    // holidays count only when holidays are ignored
                    if (!config.ignoreHolidayValue() && HolidayUtil.get(context).hasHoliday(
                            day = allDay
                        )
                    ) continue

                    // --- ADD REQUIRED WORK HOURS FOR DAY ---
                    val weekday = CalUtil.get(context).weekdayForDay(day = allDay)
                    // The value depends on the weekday and on the configured duration format.
                    var dayHours = config.regularHourDay(
                        dayOfWeek = weekday,
                        format = config.durationFormatValue(),
                        context = context
                    )

                    if (config.durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL) {
                        // convert decimal hours to sexagesimal
                        dayHours = reportUtil().convertDecimalToSexagesimal(decimalHours = dayHours)
                    }

                    resultRequiredHours += dayHours
                }
            }

            // --- BUILD WORKHOUR SUMMARY ---
            val templateDummies = ArrayList<TemplateDummy>()
            // Collects one TemplateDummy per distinct template uuid, kept in order of first
            // occurrence and skipping skipped templates.
            for (event in shifts) {

                if (skipedShifts.contains(event.templateId())) continue

                val template = event.template()
                val exists = templateDummies.any { templateDummy ->
                    (templateDummy.uuid() == template.uuid())
                }
                if (!exists) { // add template at first occurrence
                    templateDummies.add(TemplateDummy(template))
                }
            }

            // Hours are keyed by the shift's template id

            // --- PLACE HOURS WORKED ---
            for (event in shifts) {
                // Used as the key in resultTemplateHours, so shifts of the same template add to
                // one entry.
                val templateType = event.templateId()

                if (skipedShifts.contains(event.templateId())) continue

                val isAllday = event.allDay()

                // An all-day shift counts the fixed configured all-day duration rather than its
                // own times.
                if (isAllday) {
                    var allDayDuration = config.allDayDurationValue().toDouble()

                    if (config.durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL) {
                        // convert decimal hours to sexagesimal
                        allDayDuration = reportUtil().convertDecimalToSexagesimal(allDayDuration)
                    }
                    addDurationToResult(
                        result = resultTemplateHours,
                        interval = TimeInterval(second = allDayDuration),
                        key = templateType
                    )
                } else {
                    val workingRanges = event.workingRanges()
                    val ranges = workingRanges.ranges

                    // A timed shift adds its working ranges under its template id.
                    addRangesToResult(result = resultTemplateHours, ranges, key = templateType)
                }
            }

            // --- CALCULATE SUM ---

            for (hours in resultTemplateHours.values) {
                // Totals the per-template sums into the single worked figure.
                resulthoursWorked += hours
            }

            // Closed only after all database reads in this method are done.
            db.close()

            return null
        }

        override fun onPostExecute(v: Void?) {

            // A newer loadData call has changed dataLoadingId, so this task's result is ignored.
            if (loadingId != dataLoadingId) {
                Log.d("new loadingId - skip result")
            } else {

                // --- CALCULATE OVERTIME ---

                val difference = (resulthoursWorked - resultRequiredHours)
                // For example, worked 38 and required 40 give a difference of -2, so negative is
                // true, diff is 2 and sign is "-".
                val negative: Boolean = (difference < 0)
                val diff = if (negative) (-1 * difference) else difference
                val sign = when {
                    (negative) -> "-"
                    else -> ""
                }

                // --- SHOW RESULT ---

                val result = OvertimeReportResult()
                // The decimal format uses formattedHours; every other format uses
                // formattedDurationHours.
                if (config.durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL) {

                    result.regularHours =
                        TimeInterval(second = resultRequiredHours).formattedHours(context)
                    result.hoursWorked = TimeInterval(second = resulthoursWorked).formattedHours(context)
                    result.overtime = "$sign${TimeInterval(second = diff).formattedHours(context)}"

                } else {

                    result.regularHours =
                        TimeInterval(second = resultRequiredHours).formattedDurationHours(context)
                    result.hoursWorked =
                        TimeInterval(second = resulthoursWorked).formattedDurationHours(context)
                    result.overtime = "$sign${TimeInterval(second = diff).formattedDurationHours(context)}"

                }
                result.invalidRange = resultInvalidRange

                // resultData and loadDataFinished are set before completion is called, so the
                // callback sees the finished result.
                this@OvertimeReportViewController.resultData = result
                loadDataFinished = true
                callback.completion()
            }
        }
    }
}
