/*
 * Builds the earnings report off the main thread: LoadData reads the report config in
 * onPreExecute, loads the shifts in the report range in doInBackground and turns them into
 * EarningsResult rows. Base wage rows come first, as one row per template, one monthly row or one
 * hourly row, followed by one row for each configured extra pay. An extra pay decides which shift
 * time qualifies by cutting each shift's working ranges against ConditionDays windows through
 * cutWokringRangesFitting. onPostExecute formats the rows into an EarningsReportResult, but only
 * while its loadingId still equals dataLoadingId. Totals add up each row after rounding it to
 * cents.
 */
package app.zentalin.reports

import android.content.Context
import android.os.AsyncTask
import app.zentalin.R
import app.zentalin.db.Event
import app.zentalin.db.RealmDatabase
import app.zentalin.db.Report
import app.zentalin.db.WorkingRange
import app.zentalin.db.isEndInNextDay
import app.zentalin.model.CalendarDay
import app.zentalin.util.EarningsReportConfig
import app.zentalin.util.ExtraPayCondition
import app.zentalin.util.HolidayUtil
import app.zentalin.util.Log
import app.zentalin.util.ReportEarningsFrequency
import app.zentalin.util.ReportHoursResultFormat
import app.zentalin.util.TimeInterval
import app.zentalin.util.ViewUtil
import app.zentalin.util.WageType
import java.math.BigDecimal
import java.math.RoundingMode

class EarningsReportViewController(context: Context, report: Report) : ReportViewController(context, report) {

    /**
     * Runs the parent's bookkeeping first, then starts a new task tagged with loadingId; the
     * task's rows are published only if loadingId still equals dataLoadingId when it finishes.
     */
    override fun loadData(loadingId: Long, callback: ReportViewControllerCallback) {
        super.loadData(loadingId, callback)

        LoadData(loadingId = loadingId).execute(callback)
    }

    /**
     * Splits an event's ranges into the parts inside the condition windows for the event's day and
     * the parts outside them. Each window is applied to the pieces that the previous windows left.
     * With no windows for the day, no ranges are removed and newEventRanges is the input list
     * itself.
     */
    fun cutWokringRangesFitting(event: Event, eventRanges: List<WorkingRange>, conditionDays: ConditionDays): WorkingRangeCutResult {
        var remainingRanges: List<WorkingRange> = eventRanges
        val daysToCheck = arrayListOf<WorkingRange>()
        val todayRanges = conditionDays.days[event.date()]
        if (todayRanges != null) {
            daysToCheck.addAll(todayRanges.ranges)
        }
        // For a shift that runs past midnight, the next day's windows are moved 24 hours later so
        // they line up with event times beyond 24:00; for example, a 00:00–06:00 window becomes
        // 24:00–30:00.
        if (event.isEndInNextDay()) {
            val tomorrow = CalendarDay(event.date()).calendarDayByAdding(1)
            val tomorrowRanges = conditionDays.days[tomorrow.toDateInt()]
            if (tomorrowRanges != null) {
                for (range in tomorrowRanges.ranges) {
                    daysToCheck.add(WorkingRange(range.startTime.plus(TimeInterval().addHours(24)), range.endTime.plus(TimeInterval().addHours(24))))
                }
            }
        }
        val removedRanges = ArrayList<WorkingRange>()
        for (checkRange in daysToCheck) {
            val newEventRanges = ArrayList<WorkingRange>()
            for (range in remainingRanges) {
                // When removeRange reports a removed part, the range is replaced by its leftover
                // pieces and the removed part is collected; otherwise the range is kept whole for
                // the next window.
                val removeResult = range.removeRange(checkRange)
                if (removeResult.rangeRemoved != null) {
                    newEventRanges.addAll(removeResult.newRanges)
                    removedRanges.add(removeResult.rangeRemoved!!)
                } else {
                    newEventRanges.add(range)
                }
            }
            remainingRanges = newEventRanges
        }
        val result = WorkingRangeCutResult()
        result.rangesRemoved = removedRanges
        result.newEventRanges = remainingRanges
        return result
    }

    /**
     * onPreExecute runs on the main thread before doInBackground, so config and skipedShifts are
     * set before the background work reads them; onPostExecute runs after doInBackground and uses
     * the rows it built.
     */
    inner class LoadData(private val loadingId: Long) :
        AsyncTask<ReportViewControllerCallback, Void, Void>() {

        /**
         * Set from the first execute argument in doInBackground and called in onPostExecute only
         * when the result is current.
         */
        lateinit var callback: ReportViewControllerCallback

        lateinit var config: EarningsReportConfig
        /**
         * Template ids whose shifts are left out of the extra pay pool and out of the per-shift
         * and hourly wage rows.
         */
        lateinit var skipedShifts: MutableList<String>

        /**
         * Every row in display order: base rows, then the per-shift subtotal if there is one, then
         * the extra pay rows and the closing total.
         */
        private val allEarnings: MutableList<EarningsResult> = arrayListOf()
        /**
         * Base wage rows only; their rounded earnings start the running total.
         */
        private val templateEarnings: MutableList<EarningsResult> = arrayListOf()

        override fun onPreExecute() {
            super.onPreExecute()

            config = reportUtil().decodeEarningsReportConfig(report.config())
            skipedShifts = arrayListOf()
            skipedShifts.addAll(report.skipTemplates())

            // Clears any previous result before the new load starts.
            resultData = null

        }

        override fun doInBackground(vararg params: ReportViewControllerCallback): Void? {
            this.callback = params[0]

            val start = CalendarDay.fromDate(getRangeDates()[0])
            val end = CalendarDay.fromDate(getRangeDates()[1])

            val db = RealmDatabase(context)
            val shifts = db.shiftsBetween(start, end)
            // Extra pay definitions for the current payment frequency; each one produces its own
            // row further down.
            val extraPays = config.extraPayConfigValue(config.paymentFrequencyValue())

            // Template Shifts

            val poolResult = EarningsResult()
            poolResult.duration = TimeInterval()

            // This pool of every non-skipped shift only supplies entriesPool as the source for
            // extra pay matching; its own earnings are never computed.
            for (event in shifts) {
                if (!skipedShifts.contains(event.templateId())) {
                    poolResult.addEventToPool(event, config, context)
                }
            }

            var result: EarningsResult

            // In per-shift mode there is one row for each template that has a custom wage, in the
            // order loadTemplates returns them; templates without a custom wage get no row.
            if (config.paymentFrequencyValue() == ReportEarningsFrequency.TYPE_PER_SHIFT) {
                if (config.customPaymentConfig != null) {
                    val custoWageTemplates = arrayListOf<String>()
                    for (template in db.loadTemplates()) {
                        if (config.customPaymentConfig!!.keys.contains(template.uuid())) {
                            custoWageTemplates.add(template.uuid())
                        }
                    }
                    for (wageConfigKey in custoWageTemplates) {
                        val wage = config.customPaymentConfig!![wageConfigKey]!!
                        result = EarningsResult()
                        result.duration = TimeInterval()

                        for (event in shifts) {
                            if (!skipedShifts.contains(event.templateId()) && event.templateId() == wageConfigKey) {
                                result.addEventToPool(event, config, context)
                                result.addShift(event)
                            }
                        }
                        // A PER_SHIFT wage pays a fixed amount for each matching shift; any other
                        // type pays per hour, since duration.value divided by 3600 gives hours.
                        // For example, a wage of 12 over 27000 gives 12 × 7.5 = 90.
                        if (wage.typeValue() == WageType.PER_SHIFT) {
                            result.earings = wage.wageValue() * result.shifts.size.toDouble()
                            result.wageType = WageType.PER_SHIFT
                        } else {
                            result.earings =
                                (wage.wageValue() * result.duration.value) / 60.0 / 60.0
                        }
                        result.title = context.getString(R.string.Wage)
                        // If the template is not found, the generic Wage title stays and template
                        // keeps its default "*".
                        val template = db.findTemplateByUuid(wageConfigKey)

                        if (template != null) {
                            result.title = template.title()
                            result.template = wageConfigKey
                        }

                        // Rows that earned nothing, such as templates with no shifts in range, are
                        // dropped.
                        if (result.earings > 0) {
                            templateEarnings.add(result)
                        }
                    }
                }
            } else if (config.paymentFrequencyValue() == ReportEarningsFrequency.TYPE_MONTHLY) {
                // Monthly pay is one fixed amount however many shifts there are, so the row has no
                // duration and is shown on a single line.
                result = EarningsResult()
                result.earings =
                    config.wage(ReportEarningsFrequency.TYPE_MONTHLY)
                result.title = context.getString(R.string.monthly_wage)
                result.isSingleLine = true

                templateEarnings.add(result)
            } else {
                // Hourly mode gives one row for all non-skipped shifts: the hourly wage times the
                // hours worked.
                result = EarningsResult()
                result.duration = TimeInterval()

                for (event in shifts) {
                    if (!skipedShifts.contains(event.templateId())) {
                        result.addEventToPool(event, config, context)
                    }
                }
                result.earings =
                    (config.wage(ReportEarningsFrequency.TYPE_HOURLY) * result.duration.value) / 60.0 / 60.0
                result.title = context.getString(R.string.hourly_wage)
                templateEarnings.add(result)
            }
            allEarnings.addAll(templateEarnings)

            // Each row is rounded to cents before it is added, so the total agrees with the rows
            // shown. Building the BigDecimal from the string form makes 2.675 round to 2.68; built
            // from the double it would be 2.67499… and round to 2.67.
            var earingsTmp = 0.0
            for (earns in templateEarnings) {
                earingsTmp += BigDecimal(earns.earings.toString()).setScale(
                    2,
                    RoundingMode.HALF_UP
                ).toDouble()
            }

            // Totals
            if (config.paymentFrequencyValue() == ReportEarningsFrequency.TYPE_PER_SHIFT) {
                // Only per-shift mode gets a subtotal here, because it can have several base rows;
                // the other modes get a total only after the extra pays.
                result = EarningsResult()
                result.earings = earingsTmp
                result.title = context.getString(R.string.Total)
                result.isSingleLine = true
                result.isTotal = true

                allEarnings.add(result)
            }

            if (extraPays.size > 0) {
                for (extraPay in extraPays) {
                    // A fresh ConditionDays is built for each extra pay, so the restrictions from
                    // one extra pay's conditions never narrow the windows of another.
                    val days = ConditionDays(
                        start.toDateInt(),
                        end.calendarDayByAdding(1).toDateInt()
                    )

                    result = EarningsResult()
                    result.earings = 0.0
                    result.title = extraPay.titleValue()
                    result.duration = TimeInterval()
                    result.isExtraPay = true

                    // protect shifts
                    for (entry in poolResult.entriesPool) {
                        // Any SHIFT condition that does not list this entry's template excludes
                        // the entry; with several SHIFT conditions, every one of them must list
                        // it.
                        var noBecauseOfShiftCondition = false
                        var hasTimeCondition = false

                        for (condition in extraPay.conditions.orEmpty()) {
                            if (condition.typeEnum() == ExtraPayCondition.SHIFT) {
                                if (!condition.configValue().contains(entry.event.templateId())) {
                                    noBecauseOfShiftCondition = true
                                }
                            }
                        }

                        if (!noBecauseOfShiftCondition) {
                            for (condition in extraPay.conditions.orEmpty()) {
                                if (condition.typeEnum() == ExtraPayCondition.TIME) {
                                    days.addTimeRestriction(
                                        TimeInterval(condition.configValue()[0].toDouble()),
                                        TimeInterval(condition.configValue()[1].toDouble())
                                    )
                                    hasTimeCondition = true
                                } else if (condition.typeEnum() == ExtraPayCondition.HOLIDAYS) {
                                    days.addDateRestriction(
                                        HolidayUtil.get(context).holidaysIn(
                                            days.days.keys.toList(),
                                            condition.configValue()
                                        )
                                    )
                                } else if (condition.typeEnum() == ExtraPayCondition.WEEKDAYS) {
                                    val weekDays = arrayListOf<Int>()
                                    for (weekday in condition.configValue()) {
                                        weekDays.add(weekday.toInt())
                                    }

                                    days.addWeekdayRestriction(weekDays, context)

                                } else if (condition.typeEnum() == ExtraPayCondition.DATE) {
                                    days.addDateRangeRestriction(
                                        condition.configValue()[0].toInt(),
                                        condition.configValue()[1].toInt()
                                    )
                                }
                            }

                            val event = entry.event
                            // All-day entries carry a range that starts at 00:00 and lasts the
                            // configured all-day length, so they are skipped when the extra pay
                            // has a TIME condition; without one they can still qualify through the
                            // other conditions.
                            if (!hasTimeCondition || !entry.allDayEvent) {
                                // wageType is set only when at least one entry gets this far;
                                // otherwise the row keeps PER_HOUR, which changes how its duration
                                // is shown later.
                                result.wageType = extraPay.wageType()

                                // Independent extra pays always test the untouched ranges, so they
                                // can pay for time that other extra pays already matched and never
                                // take time away from them.
                                if (extraPay.useIndependentlyValue()) {
                                    val rangesOriginal = entry.rangesOriginal
                                    val cutResult =
                                        cutWokringRangesFitting(event, rangesOriginal, days)
                                    if (cutResult.rangesRemoved.size > 0) {
                                        result.addRanges(cutResult.rangesRemoved)
                                        // if per shift, we need to memorize this shift for later payment calculation
                                        result.shifts.add(event.uuid())
                                    }
                                } else {
                                    // entry.shifts is shared by every non-independent PER_SHIFT
                                    // extra pay, so a shift is counted only for the first such
                                    // extra pay in list order that matches it.
                                    if (extraPay.wageType() == WageType.PER_SHIFT) {
                                        // is per shift add all events that match the conditions
                                        val rangesOriginal = entry.rangesOriginal
                                        val cutResult =
                                            cutWokringRangesFitting(event, rangesOriginal, days)
                                        if (cutResult.rangesRemoved.size > 0) {
                                            if (!entry.shifts.contains(event.uuid())) {
                                                // we found that event match our days and add it to result and entry
                                                result.shifts.add(event.uuid())
                                                entry.shifts.add(event.uuid())
                                            }
                                        }
                                    } else {
                                        // chain cut ranges
                                        val cutResult =
                                            cutWokringRangesFitting(event, entry.ranges, days)
                                        // Non-independent hourly extra pays use up the time they
                                        // match, because entry.ranges shrinks and later extra pays
                                        // only see what is left; for example, a 22:00–06:00 window
                                        // over an 18:00–02:00 shift leaves 18:00–22:00 for the
                                        // next one.
                                        entry.ranges = cutResult.newEventRanges
                                        if (cutResult.rangesRemoved.size > 0) {
                                            // add removed ranges to result duration
                                            result.addRanges(cutResult.rangesRemoved)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // PERCENT pays a share of the base wage for each qualifying hour: a base of 20
                    // and an amount of 25 give 5 per hour, so 3 hours give 15. PER_SHIFT pays the
                    // amount for each counted shift, and any other type pays the amount per hour.
                    if (extraPay.wageType() == WageType.PERCENT) {
                        result.earings =
                            (config.wage(config.paymentFrequencyValue()) * extraPay.amountValue() / 100) * (result.duration.value / 60.0 / 60.0)
                    } else if (extraPay.wageType() == WageType.PER_SHIFT) {
                        result.earings = extraPay.amountValue() * result.shifts.size
                    } else {
                        result.earings =
                            extraPay.amountValue() * (result.duration.value / 60.0 / 60.0)
                    }

                    allEarnings.add(result)
                    earingsTmp += BigDecimal(result.earings.toString()).setScale(
                        2,
                        RoundingMode.HALF_UP
                    ).toDouble()
                }

                // The closing total of the base rows and all extra pays is added only when at
                // least one extra pay exists.
                result = EarningsResult()
                result.earings = earingsTmp
                result.title = context.getString(R.string.Total)
                result.isSingleLine = true
                result.isTotal = true
                allEarnings.add(result)
            }

            // The database is opened and closed within this one background run.
            db.close()

            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            // Rows from a load that a newer one has replaced are dropped, so only the latest load
            // sets resultData and calls the callback.
            if (this.loadingId == dataLoadingId) {
                val resultY = EarningsReportResult()

                for (earning in allEarnings) {
                    val config = reportUtil().decodeEarningsReportConfig(report.config())

                    var title = earning.title
                    var total = ViewUtil.get(context).formatCurrency(earning.earings, config.currencySymbol)
                    if (earning.isExtraPay) {
                        total = "+$total"
                    }
                    val duration: String
                    // Single-line rows such as the monthly wage and totals show no duration;
                    // PER_SHIFT rows show a count like "3x"; all other rows show hours in the
                    // format chosen by durationFormatValue.
                    if (!earning.isSingleLine) {
                        if (earning.wageType === WageType.PER_SHIFT) {
                            duration = earning.shifts.size.toString() + "x"
                        } else {
                            if (config.durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL) {
                                duration = earning.duration.formattedHours(context)
                            } else {
                                duration =
                                    earning.duration.formattedDurationHours(context)
                            }
                        }
                    } else {
                        duration = ""
                    }
                    if (duration.isNotEmpty()) {
                        title = "$title\n$duration"
                    }
                    if (earning.isExtraPay) {
                        resultY.extraPayLabels.add(title)
                        resultY.extraPayValues.add(total)
                    } else if (earning.isTotal) {
                        if (config.paymentFrequencyValue() == ReportEarningsFrequency.TYPE_PER_SHIFT) {
                            resultY.wageLabels.add(title)
                            resultY.wageValues.add(total)
                        } else {
                            resultY.overallLabel = title
                            resultY.overallValue = total
                        }
                    } else {
                        resultY.wageLabels.add(title)
                        resultY.wageValues.add(total)
                    }
                }

                // Set before loadDataFinished and the callback so the callback can read it.
                resultData = resultY

                loadDataFinished = true
                callback.completion()
            } else {
                Log.d("new loadingId - skip result")
            }
        }

    }

}
