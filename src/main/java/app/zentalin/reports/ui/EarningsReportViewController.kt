/*
 * Builds the earnings report for the report's date range: the work runs on the default dispatcher,
 * and the rows it produces are formatted as label and value strings on the main dispatcher.
 * loadData first pools the working time of the events that pass the template and job filters. It
 * then adds base wage rows, either one per configured template in per-shift mode, one fixed
 * monthly row, or one hourly row. Next come extra pays: overtime-free pays go through
 * calculateExtraPay on the shared pool, and overtime pays go through calculateOvertimeExtraPay,
 * which builds its own weekly pools with createOvertimePool. Extra-pay conditions are turned into
 * ConditionDays, and cutWokringRangesFitting cuts each event's working ranges against them.
 * Dependent pays change the pooled entries as they go, so their order in the config decides which
 * pay claims a given hour or shift.
 */
package app.zentalin.reports.ui

import android.content.Context
import app.zentalin.R
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.model.WorkingRange
import app.zentalin.common.extensions.dateByAddingDays
import app.zentalin.common.extensions.dateByAddingTimeInterval
import app.zentalin.common.extensions.dayDistance
import app.zentalin.common.utils.EarningsExtraPayConfig
import app.zentalin.common.utils.EarningsReportConfig
import app.zentalin.common.utils.ExtraPayCondition
import app.zentalin.common.utils.HolidayUtil
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.OvertimePayRange
import app.zentalin.common.utils.ReportEarningsFrequency
import app.zentalin.common.utils.ReportHoursResultFormat
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.WageType
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.isEndInNextDay
import app.zentalin.event.domain.models.workingDuration
import app.zentalin.reports.domain.Report
import app.zentalin.templates.domain.Template
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Results are published through resultData and loadDataFinished, which are written together on the
 * main dispatcher once every row has been built.
 */
class EarningsReportViewController(context: Context, report: Report): ReportViewController(context, report) {

    /**
     * Pools one week of shifts for the overtime calculation. A shift is skipped if its template is
     * in skippedShifts, or if existingJobs is non-empty and does not contain the shift's job.
     */
    private fun createOvertimePool(
        overtimeShifts: List<Event>,
        skippedShifts: List<String>,
        weekStartDayMinus1: CalendarDay,
        config: EarningsReportConfig,
        weekEndDay: CalendarDay,
        weekStartDay: CalendarDay,
        existingJobs: List<String>
    ): EarningsResult {
        val result = EarningsResult()
        result.duration = TimeInterval()

        for (event in overtimeShifts) {
            // An empty existingJobs turns the job filter off, so every job counts.
            val isJobFiltered = existingJobs.isNotEmpty() && !existingJobs.contains(event.calendar.calendarId.value)
            if (skippedShifts.contains(event.template.uuid) || isJobFiltered) {
                continue
            }
            // The two overnight checks must run before the range check. Otherwise a shift that
            // starts on weekEndDay and runs past midnight would match the inclusive range and be
            // pooled without skipEndDayHours. A shift on weekStartDayMinus1 that ends the same day
            // matches no branch and is left out.
            if (event.startDay == weekStartDayMinus1 && event.isEndInNextDay()) {
                result.addEventToPool(event, config, context, skipStartDayHours = true)
            } else if (event.startDay == weekEndDay && event.isEndInNextDay()) {
                result.addEventToPool(event, config, context, skipEndDayHours = true)
            } else if (event.startDay.toDateInt() >= weekStartDay.toDateInt() && event.startDay.toDateInt() <= weekEndDay.toDateInt()) {
                result.addEventToPool(event, config, context)
            }
        }
        return result
    }

    /**
     * Rounds half up by going through the shortest decimal string. For example, 2.675 becomes
     * "2.675" and rounds to 2.68, whereas BigDecimal(2.675) would hold 2.67499… and round down.
     * NaN and the infinities are returned unchanged because BigDecimal cannot parse their strings.
     */
    fun Double.roundTo(decimals: Int): Double {
        if (this.isNaN() || this.isInfinite()) return this

        return BigDecimal(this.toString()).setScale(decimals, RoundingMode.HALF_UP).toDouble()
    }

    /**
     * Computes one non-overtime extra pay from the pooled entries. It sums the working time, or
     * counts the shifts, that meet the pay's conditions and then prices the result by wage type.
     * Dependent pays write back into the entries they use, so this call changes
     * extraPayResultPool.
     */
    fun calculateExtraPay(
            extraPay: EarningsExtraPayConfig,
            extraPayResultPool: EarningsResult,
            config: EarningsReportConfig,
            start: CalendarDay,
            end: CalendarDay
    ): EarningsResult {
        // The day after end is passed as the second bound. The keys of days are the date ints that
        // the HOLIDAYS lookup and the range cutting read.
        val days = ConditionDays(start.toDateInt(), end.calendarDayByAdding(1).toDateInt())

        val result = EarningsResult()
        // When no entry matches, the pay still returns a row with 0 earnings and zero duration.
        result.earings = 0.0
        result.title = extraPay.titleValue()
        result.duration = TimeInterval()
        result.isExtraPay = true

        for (entry in extraPayResultPool.entriesPool) {
            var isSkipped = false
            // A pay without conditions counts as one with none. An entry is skipped unless its
            // template is listed in every SHIFT condition.
            for (condition in extraPay.conditions.orEmpty()) {
                if (condition.typeEnum() == ExtraPayCondition.SHIFT) {
                    if (!condition.configValue().contains(entry.event.template.uuid)) {
                        isSkipped = true
                    }
                }
            }
            if (isSkipped) {
                continue
            }

            // TIME and DATE conditions read two values from configValue(), so fewer values throw
            // an index error and non-numeric values throw NumberFormatException. WEEKDAYS values
            // must parse as ints. HOLIDAYS asks HolidayUtil which of the candidate days are
            // holidays and keeps only those.
            var hasTimeCondition = false
            for (condition in extraPay.conditions.orEmpty()) {
                if (condition.typeEnum() == ExtraPayCondition.TIME) {
                    val fromTime = TimeInterval(condition.configValue()[0].toDouble())
                    val toTime = TimeInterval(condition.configValue()[1].toDouble())
                    days.addTimeRestriction(fromTime, toTime)
                    hasTimeCondition = true
                } else if (condition.typeEnum() == ExtraPayCondition.HOLIDAYS) {
                    val holidays = HolidayUtil.get(context).holidaysIn(days.days.keys.toList(), condition.configValue())
                    days.addDateRestriction(holidays)
                } else if (condition.typeEnum() == ExtraPayCondition.WEEKDAYS) {
                    val weekdays = condition.configValue().map { it.toInt() }
                    days.addWeekdayRestriction(weekdays, context)
                } else if (condition.typeEnum() == ExtraPayCondition.DATE) {
                    val date1 = condition.configValue()[0].toInt()
                    val date2 = condition.configValue()[1].toInt()
                    days.addDateRangeRestriction(date1, date2)
                }
            }

            val event = entry.event

            // An all-day entry never counts toward a pay that has any TIME condition.
            if (hasTimeCondition && entry.allDayEvent) {
                continue
            }

            // Set for each counted entry, so it only takes the pay's wage type when at least one
            // entry gets this far. The UI reads it to choose the "Nx" shift-count detail.
            result.wageType = extraPay.wageType()

            // Independent pays cut against rangesOriginal and leave entry.ranges and entry.shifts
            // untouched. Such a pay can therefore cover time that other pays also cover, and it
            // counts the shift whenever any time overlaps.
            if (extraPay.useIndependentlyValue()) {
                val conditionsResult = cutWokringRangesFitting(event, entry.rangesOriginal, days)
                if (conditionsResult.rangesRemoved.isNotEmpty()) {
                    result.addRanges(conditionsResult.rangesRemoved)
                    result.shifts.add(event.uuid)
                }
            } else {
                // entry.shifts marks a shift as already claimed. If two dependent per-shift pays
                // both match shift A, only the first one in the list counts it.
                if (extraPay.wageType() == WageType.PER_SHIFT) {
                    val conditionsResult = cutWokringRangesFitting(event, entry.rangesOriginal, days)

                    if (conditionsResult.rangesRemoved.isNotEmpty()) {
                        if (!entry.shifts.contains(event.uuid)) {
                            result.shifts.add(event.uuid)
                            entry.shifts.add(event.uuid)
                        }
                    }
                } else {
                    // Dependent hourly pays consume time: the leftover ranges are stored back in
                    // the entry, so later pays only see hours that are still unpaid. For example,
                    // with a 18–24 shift, a 20–24 pay takes 4 h, and a later 22–24 pay then finds
                    // nothing.
                    val conditionsResult = cutWokringRangesFitting(event, entry.ranges, days)
                    entry.ranges = conditionsResult.newEventRanges

                    if (conditionsResult.rangesRemoved.isNotEmpty()) {
                        result.addRanges(conditionsResult.rangesRemoved)
                    }
                }
            }

        }

        // duration.value divided by 3600 gives hours. For example, a wage of 20 with a 25%
        // increase adds 5 per hour, so 3 h earns 15.
        if (extraPay.wageType() == WageType.PERCENT) {

            // only percentage increase for wage
            // - retrieve wage for payment frequency
            // - get total hours
            val wage = config.wage(config.paymentFrequencyValue())
            val increase = wage * extraPay.amountValue() / 100
            result.earings = increase * (result.duration.value / 60.0 / 60.0)
        } else if (extraPay.wageType() == WageType.PER_SHIFT) {
            // A flat amount per counted shift, for example 10 × 3 shifts = 30.
            result.earings = extraPay.amountValue() * result.shifts.count()
        } else if (extraPay.wageType() == WageType.MULTIPLIER) {
            // Only the part above 1 is paid, as for overtime: multiplier 1.5 at wage 20 adds 10 per hour.
            val wage = config.wage(config.paymentFrequencyValue())
            result.earings = wage * (extraPay.amountValue() - 1) * (result.duration.value / 60.0 / 60.0)
        } else {
            // Any other wage type is a fixed amount per hour, for example 2 × 4.5 h = 9.
            result.earings = extraPay.amountValue() * (result.duration.value / 60.0 / 60.0)
        }

        return result
    }

    /**
     * Prices one overtime pay. It returns null when the pay has no conditions or no OVERTIME
     * condition, and loadData then adds no row. Overtime is measured per shift or per whole week,
     * always against the hourly wage.
     */
    fun calculateOvertimeExtraPay(
        extraPay: EarningsExtraPayConfig,
        config: EarningsReportConfig,
        start: CalendarDay,
        end: CalendarDay,
        shifts: List<Event>,
        shiftsOverlappingStart: List<Event>,
        extraPays: List<EarningsExtraPayConfig>,
        skippedShifts: List<String>,
        existingJobs: List<String>
    ): EarningsResult? {

        if (extraPay.conditions == null) return null

        val overtimeCondition = extraPay.conditions!!.firstOrNull { it.typeEnum() == ExtraPayCondition.OVERTIME }
        if (overtimeCondition == null) {
            return null
        }

        // A missing or unparsable threshold becomes 0, so all worked time counts as overtime. For
        // example, 8 hours gives a threshold of 28800 s.
        val overtimeHours = overtimeCondition.overtimeConfig?.hours?.toDoubleOrNull() ?: 0.0
        val weeklyOvertimeInSeconds = (overtimeHours * 60 * 60).roundToInt()

        // In per-shift mode, each shift's working time above the threshold is overtime, for
        // example a 10 h shift with an 8 h threshold gives 2 h. Only shifts is scanned here, not
        // shiftsOverlappingStart.
        if (overtimeCondition.overtimeConfig?.range == OvertimePayRange.PER_SHIFT.value) {
            var calculatedOvertime = TimeInterval()
            val overtimeShifts = ArrayList<Event>()
            val wage = config.wage(ReportEarningsFrequency.TYPE_HOURLY)

            for (shift in shifts) {
                val isJobFiltered = existingJobs.isNotEmpty() && !existingJobs.contains(shift.calendar.calendarId.value)
                if (skippedShifts.contains(shift.template.uuid) || isJobFiltered) {
                    continue
                }

                val duration = shift.workingDuration().seconds
                val overtimeInSeconds = duration - weeklyOvertimeInSeconds
                if (overtimeInSeconds > 0) {
                    calculatedOvertime = calculatedOvertime.addSeconds(overtimeInSeconds)
                    overtimeShifts.add(shift)
                }
            }

            val amount = extraPay.amountValue()
            val earnings = when (extraPay.wageType()) {
                WageType.PERCENT -> {
                    val increase = wage * amount / 100
                    val hours = calculatedOvertime.seconds / 3600.0
                    hours * increase
                }
                WageType.MULTIPLIER -> {
                    val increase = wage * (amount - 1.0)
                    val hours = calculatedOvertime.seconds / 3600.0
                    hours * increase
                }
                // Counts every shift that has any overtime, whatever its amount.
                WageType.PER_SHIFT -> amount * overtimeShifts.size
                else -> {
                    amount * (calculatedOvertime.seconds / 3600.0)
                }
            }

            return EarningsResult().apply {
                isExtraPay = true
                title = extraPay.titleValue()
                this.earings = earnings.roundTo(2)
                this.duration = TimeInterval().addSeconds(calculatedOvertime.seconds)
            }

        } else {
            // check if date range is a multiple of a week
            val dateRange = rangeDates[1].dateByAddingDays(1)
            // The distance runs from the first report day to the day after the last one. A 14-day
            // report gives 14 days, which is 2 weeks, while 10 days is rejected below.
            val rangeDiff = rangeDates[0].dayDistance(dateRange)

            var earnings = 0.0
            var totalOvertimeInSeconds = 0.0
            if (rangeDiff % 7 == 0) {
                val rangeWeeks = rangeDiff / 7
                for (week in 0 until rangeWeeks) {
                    // Week k starts 7·k days after the first date. It ends one minute before the
                    // next week's start, so weekEndDay is the week's seventh day.
                    val startDate = rangeDates[0].dateByAddingDays((7*week))
                    val endDate = startDate.dateByAddingDays(7).dateByAddingTimeInterval(
                        TimeInterval().addMinutes(-1)
                    )
                    val weekStartDay = CalendarDay.fromDate(startDate)
                    val weekStartDayMinus1 = weekStartDay.calendarDayByAdding(-1)
                    val weekEndDay = CalendarDay.fromDate(endDate)

                    Log.d("EarningReport overtime week $startDate - $endDate")
                    // shiftsOverlappingStart is included so that an overnight shift from just
                    // before the report can still add its part that falls inside the first week.
                    val overtimePool = createOvertimePool(
                        shifts + shiftsOverlappingStart,
                        skippedShifts,
                        weekStartDayMinus1,
                        config,
                        weekEndDay,
                        weekStartDay,
                        existingJobs
                    )
                    // This stays the hourly wage unless the blended-rate branch replaces it.
                    var wage = config.wage(ReportEarningsFrequency.TYPE_HOURLY)
                    val baseEarnings = (overtimePool.duration.seconds / 3600.0) * wage

                    // for blended rate also consider if has extra pays that are not overtime
                    // - calculate the regular extra pays without overtime
                    // - calculate the base earnings without extra pays
                    // - get blended rate
                    val overtimeRangeEarnings = if (overtimeCondition.overtimeConfig?.blendedRate == true) {
                        // A separate pool is built because calculateExtraPay changes the entries
                        // of the pool it is given, which leaves overtimePool unchanged. The
                        // non-overtime pays are priced over the whole report range, start to end,
                        // and not just this week. For example, 40 h × 20 = 800 plus 100 in extra
                        // pays gives a rate of 900 / 40 = 22.5.
                        val overtimePoolFull = createOvertimePool(shifts + shiftsOverlappingStart, skippedShifts, weekStartDayMinus1, config, weekEndDay, weekStartDay, existingJobs)

                        var fullEarnings = baseEarnings
                        var withoutOvertimeExtraPays = extraPays.filter {
                            it.conditions.isNullOrEmpty() || it.conditions!!.none { it.typeEnum() == ExtraPayCondition.OVERTIME }
                        }
                        for (pay in withoutOvertimeExtraPays) {
                            fullEarnings += 0.0.plus(calculateExtraPay(pay, overtimePoolFull, config, start, end).earings)
                        }

                        // Dividing requires pooled time. When there are no earnings or no time,
                        // the hourly wage is kept.
                        if (fullEarnings > 0.0 && overtimePool.duration.seconds > 0) {
                            wage = (fullEarnings / (overtimePool.duration.seconds / 3600.0)).roundTo(2)
                        } else {
                            Log.d("EarningReport: No earnings to calculate blended rate for overtime")
                        }
                        // This value is only written to the log below and is not used in any
                        // calculation.
                        fullEarnings

                    } else {
                        baseEarnings
                    }


                    // Overtime is the week's pooled time above the threshold. For example, 45 h
                    // with a 40 h threshold gives 18000 s, and a negative value means no overtime
                    // for that week.
                    val overtimeInSeconds = overtimePool.duration.seconds - weeklyOvertimeInSeconds

                    Log.d("EarningReport: overtime range $weekStartDay - $weekEndDay baseEarings $baseEarnings overtimeRangeEarnings $overtimeRangeEarnings - overtime rate $wage - overtime: $overtimeInSeconds regular hours $weeklyOvertimeInSeconds")

                    if (overtimeInSeconds > 0) {
                        totalOvertimeInSeconds += overtimeInSeconds
                        val overtimeHours = overtimeInSeconds / 3600.0

                        earnings += when (extraPay.wageType()) {
                            // Each week's amount is rounded on its own. With a rate of 20 and 5 h
                            // of overtime, PERCENT at 50 gives 10 per hour = 50, and MULTIPLIER at
                            // 1.5 also gives 50.
                            WageType.PERCENT -> (wage * extraPay.amountValue() / 100.0 * overtimeHours).roundTo(2)
                            WageType.MULTIPLIER -> (wage * (extraPay.amountValue() - 1) * overtimeHours).roundTo(2)
                            // In weekly mode a per-shift amount always adds 0.
                            WageType.PER_SHIFT -> {
                                Log.d("invalid extra pay wage type per shift")
                                0.0
                            }
                            else -> {
                                // Not rounded per week. The sum is rounded once when the result is
                                // built.
                                extraPay.amountValue() * overtimeHours
                            }
                        }
                    }
                }
            } else {
                // Any range that is not a whole number of weeks gives a zero row. Its
                // nonWeeklyInterval flag makes the UI show an explanation instead of hours.
                Log.d("EarningReport: invalid extra pay range for overtime " + rangeDiff + " days is not % 7")

                return EarningsResult().apply {
                    isExtraPay = true
                    title = extraPay.titleValue()
                    this.earings = 0.0
                    this.duration = TimeInterval()
                    nonWeeklyInterval = true
                }
            }

            return EarningsResult().apply {
                isExtraPay = true
                title = extraPay.titleValue()
                this.earings = earnings.roundTo(2)
                // The seconds are summed as a Double across weeks and rounded to a whole number
                // only here.
                this.duration = TimeInterval().addSeconds(totalOvertimeInSeconds.roundToInt())
            }
        }
    }


    /**
     * Cuts an event's ranges against the condition ranges of its date and returns both the removed
     * pieces and the pieces left over. For an overnight event, the next day's condition ranges are
     * shifted by 24 h onto the same time axis. For example, an event from 20:00 to 28:00 against a
     * next-day range of 00:00–06:00 (shifted to 24:00–30:00) loses 24:00–28:00 and keeps
     * 20:00–24:00. A date with no entry in conditionDays removes nothing.
     */
    fun cutWokringRangesFitting(event: Event, eventRanges: List<WorkingRange>, conditionDays: ConditionDays): WorkingRangeCutResult {
        var cutRanges = eventRanges
        var cutRemoved = ArrayList<WorkingRange>()
        val ranges = ArrayList<WorkingRange>()

        conditionDays.days[event.date]?.let {
            ranges.addAll(it.ranges)
        }

        if (event.isEndInNextDay()) {
            val nextInt = CalendarDay(event.date).calendarDayByAdding(1).toDateInt()
            conditionDays.days[nextInt]?.let {
                for (range in it.ranges) {
                    val start = range.startTime.plus(TimeInterval().addHours(24))
                    val end = range.endTime.plus(TimeInterval().addHours(24))
                    ranges.add(
                            WorkingRange(start, end)
                    )
                }
            }
        }

        for (conditionRange in ranges) {
            val newRanges = ArrayList<WorkingRange>()
            for (eventRange in cutRanges) {
                // rangeRemoved is null when the two ranges do not overlap, and the piece is then
                // kept whole.
                val result = eventRange.removeRange(conditionRange)
                if (result.rangeRemoved != null) {
                    newRanges.addAll(result.newRanges)
                    cutRemoved.add(result.rangeRemoved!!)
                } else {
                    newRanges.add(eventRange)
                }
            }
            // Each condition range only works on the pieces left by the earlier ones, so two
            // overlapping condition ranges never remove the same time twice.
            cutRanges = newRanges
        }

        return WorkingRangeCutResult().apply {
            rangesRemoved = cutRemoved
            newEventRanges = cutRanges.toMutableList()
        }

    }

    /**
     * With overtime true, it keeps pays that have at least one OVERTIME condition. With overtime
     * false, it keeps all the others, including pays whose conditions are null or empty. The two
     * calls together split the list with no overlap, and each keeps the input order.
     */
    fun filterExtraPays(extraPays: List<EarningsExtraPayConfig>, overtime: Boolean): List<EarningsExtraPayConfig> {
        val filtered = ArrayList<EarningsExtraPayConfig>()
        for (payConfig in extraPays) {
            var hasOvertime = payConfig.conditions != null && payConfig.conditions!!.isNotEmpty() && payConfig.conditions!!.any { it.typeEnum() == ExtraPayCondition.OVERTIME }
            if (!overtime) hasOvertime = !hasOvertime
            if (hasOvertime) filtered.add(payConfig)
        }
        return filtered
    }

    /**
     * Calls the superclass's loadData first, then builds the rows and publishes them. It clears
     * resultData before the calculation starts.
     */
    override suspend fun loadData(events: List<Event>, eventsOverlappingStart: List<Event>, allTemplates: List<Template>, allJobs: List<Calendar>) {
        super.loadData(events, eventsOverlappingStart, allTemplates, allJobs)

        withContext(Dispatchers.Default) {
            val results = ArrayList<EarningsResult>()
            val baseWageResults = ArrayList<EarningsResult>()
            val reportConfig = reportUtil().decodeEarningsReportConfig(report.config)

            val templates = report.skipTemplates.toMutableList()
            // Only job ids that still exist in allJobs are kept. If none remain, the list is empty
            // and the job filter is off.
            val jobs = report.jobs.filter { it -> allJobs.map { it.calendarId.value }.contains(it) }
            resultData = null

            val allTemplates = allTemplates.toMutableList()

            val dayStart = CalendarDay.fromDate(rangeDates[0])
            val dayEnd = CalendarDay.fromDate(rangeDates[1])

            // get extra payments
            val extraPaysConfig = reportConfig.extraPayConfigValue(reportConfig.paymentFrequencyValue())

            var baseTotal = 0.0

            // add shifts to entries
            // only needed for extra payments
            val extraPayResultPool = EarningsResult()
            extraPayResultPool.duration = TimeInterval()
            // Only events feed this pool, not eventsOverlappingStart. The same template and job
            // filter as the wage rows is applied.
            for (event in events) {
                var isJobFiltered = jobs.isNotEmpty() && !jobs.contains(event.calendar.calendarId.value)
                if (templates.contains(event.template.uuid) || isJobFiltered) {
                    continue
                }
                extraPayResultPool.addEventToPool(event, reportConfig, context)
            }

            // only per shift config will have more than one result
            if (reportConfig.paymentFrequencyValue() == ReportEarningsFrequency.TYPE_PER_SHIFT) {
                if (reportConfig.customPaymentConfig != null) {
                    val perShiftConfig = reportConfig.customPaymentConfig!!

                    val templatesWithConfig = ArrayList<String>()
                    // Rows follow the order of allTemplates. Events whose template has no
                    // per-shift config earn no base wage.
                    for (template in allTemplates) {
                        if (perShiftConfig.keys.contains(template.uuid)) {
                            templatesWithConfig.add(template.uuid)
                        }
                    }

                    for (templateId in templatesWithConfig) {
                        // The key was just found in perShiftConfig.keys.
                        val templateConfig = perShiftConfig.get(templateId)!!
                        val wageResult = EarningsResult()
                        wageResult.duration = TimeInterval()

                        // calulate wage for each per shift config
                        for (event in events) {
                            val isJobFiltered = jobs.isNotEmpty() && !jobs.contains(event.calendar.calendarId.value)
                            if (!templates.contains(event.template.uuid) && event.template.uuid == templateId && !isJobFiltered) {

                                // add result and shift for count
                                wageResult.addEventToPool(event, reportConfig, context)
                                // The recorded shifts are the count that a flat per-shift rate
                                // multiplies.
                                wageResult.addShift(event)
                            }
                        }

                        // calculate wage for template
                        if (templateConfig.typeValue() == WageType.PER_SHIFT) {
                            // For example, a rate of 50 for 4 shifts gives 200. The other branch
                            // pays the template's rate per pooled hour.
                            wageResult.earings = templateConfig.wageValue() * wageResult.shifts.count()
                            wageResult.wageType = WageType.PER_SHIFT
                            // times do not make any sense for flat rate per shift
                        } else {
                            wageResult.earings = templateConfig.wageValue() * wageResult.duration.value / 60.0 / 60.0
                        }

                        wageResult.title = context.getString(R.string.Wage)

                        val template = allTemplates.firstOrNull { it.uuid == templateId }
                        if (template != null) {
                            wageResult.title = template.title
                            wageResult.template = templateId
                        }


                        // Templates that earned nothing get no row and add nothing to the total.
                        if (wageResult.earings > 0) {
                            baseWageResults.add(wageResult)
                        }
                    }
                }
            } else {

                // monthly wage, just set to fixed monthly wage
                if (reportConfig.paymentFrequencyValue() == ReportEarningsFrequency.TYPE_MONTHLY) {
                    val monthlyResult = EarningsResult()
                    // A fixed amount that ignores the events. isSingleLine hides the hours detail
                    // in the UI.
                    monthlyResult.earings = reportConfig.wage(ReportEarningsFrequency.TYPE_MONTHLY)
                    monthlyResult.title = context.getString(R.string.monthly_wage)
                    baseWageResults.add(monthlyResult)
                    monthlyResult.isSingleLine = true
                } else {
                    // hourly wage

                    val wageResult = EarningsResult()
                    wageResult.duration = TimeInterval()
                    for (event in events) {
                        val isJobFiltered = jobs.isNotEmpty() && !jobs.contains(event.calendar.calendarId.value)
                        if (!templates.contains(event.template.uuid) && !isJobFiltered) {
                            wageResult.addEventToPool(event, reportConfig, context)
                        }
                    }

                    // The hourly wage times the pooled hours of all unfiltered events.
                    wageResult.earings = reportConfig.wage(ReportEarningsFrequency.TYPE_HOURLY) * wageResult.duration.value / 60.0 / 60.0
                    wageResult.title = context.getString(R.string.hourly_wage)

                    baseWageResults.add(wageResult)
                }
            }
            results.addAll(baseWageResults)

            // Each row is rounded to cents before summing. For example, 10.005 + 10.005 gives
            // 10.01 + 10.01 = 20.02.
            val earingsFromBaseWages = baseWageResults.sumOf { BigDecimal(it.earings.toString()).setScale(2, RoundingMode.HALF_UP).toDouble() }
            baseTotal += earingsFromBaseWages

            // show total only for per shift mode
            if (reportConfig.paymentFrequencyValue() == ReportEarningsFrequency.TYPE_PER_SHIFT) {
                // total amount of base wage
                val totalAmount = EarningsResult()
                // In per-shift mode this total is placed among the wage rows (see the routing
                // below).
                totalAmount.earings = baseTotal
                totalAmount.title = context.getString(R.string.Total)
                totalAmount.isSingleLine = true
                totalAmount.isTotal = true

                results.add(totalAmount)

            }

            // Without extra pays, no overall total row is added, so for non-per-shift reports
            // overallLabel and overallValue are left unset by this code.
            if (extraPaysConfig.size > 0) {
                for (extraPay in filterExtraPays(extraPaysConfig, overtime = false)) {
                    val extrapay = calculateExtraPay(extraPay, extraPayResultPool, reportConfig, dayStart, dayEnd)
                    results.add(extrapay)
                    // Each extra pay is rounded to cents before it is added. Overtime results are
                    // already rounded inside calculateOvertimeExtraPay, so they are added as they
                    // are.
                    baseTotal += BigDecimal(extrapay.earings.toString()).setScale(2, RoundingMode.HALF_UP).toDouble()
                }
                for (extraPay in filterExtraPays(extraPaysConfig, overtime = true)) {
                    // The template skip list and the filtered jobs are passed on so that the
                    // overtime pools exclude the same shifts as the base wage does.
                    val extrapay = calculateOvertimeExtraPay(extraPay, reportConfig, dayStart, dayEnd, events, eventsOverlappingStart, extraPaysConfig, templates, jobs)
                    extrapay?.let {
                        results.add(it)
                        baseTotal += it.earings
                    }
                }

                // total amount of base wage + extra payments
                val totalAmount = EarningsResult()
                // The sum of the base wage and all extra pays.
                totalAmount.earings = baseTotal
                totalAmount.title = context.getString(R.string.Total)
                totalAmount.isSingleLine = true
                totalAmount.isTotal = true

                results.add(totalAmount)
            }


            // Turning results into strings and assigning resultData happen on the main dispatcher.
            withContext(Dispatchers.Main) {
                val data = EarningsReportResult()
                for (result in results) {
                    val config = reportUtil().decodeEarningsReportConfig(report.config)

                    var label = result.title
                    // Extra-pay values get a leading "+", while base wages and totals do not.
                    var value = ViewUtil.get(context).formatCurrency(result.earings, config.currencySymbol)
                    if (result.isExtraPay) {
                        value = "+$value"
                    }
                    var details = ""
                    // Single-line rows get no detail. Per-shift rows show a count such as "3x",
                    // and the others show hours in the configured decimal or duration format.
                    if (!result.isSingleLine) {
                        if (result.wageType == WageType.PER_SHIFT) {
                            details = "${result.shifts.size}x"
                        } else {
                            details = if (config.durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL) {
                                result.duration.formattedHours(context)
                            } else {
                                result.duration.formattedDurationHours(context)
                            }
                        }
                    }
                    // This overrides any hours detail for an overtime pay that could not be
                    // computed by week.
                    if (result.nonWeeklyInterval) {
                        details = context.getString(R.string.report_overtime_non_weekly_interval)
                    }
                    if (details.isNotEmpty()) {
                        label = "$label\n$details"
                    }

                    // Extra pays go to their own list. Totals go to the wage list in per-shift
                    // mode, so that mode can show two total rows when extra pays exist; otherwise
                    // totals become the overall line. All other rows are wage rows.
                    if (result.isExtraPay) {
                        data.extraPayLabels.add(label)
                        data.extraPayValues.add(value)
                    } else if (result.isTotal) {
                        if (config.paymentFrequencyValue() == ReportEarningsFrequency.TYPE_PER_SHIFT) {
                            data.wageLabels.add(label)
                            data.wageValues.add(value)
                        } else {
                            data.overallLabel = label
                            data.overallValue = value
                        }
                    } else {
                        data.wageLabels.add(label)
                        data.wageValues.add(value)
                    }
                }
                resultData = data
                // Set after resultData so that a reader who sees the flag also finds the data.
                this@EarningsReportViewController.loadDataFinished = true
            }
        }
    }

}
