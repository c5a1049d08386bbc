/*
 * Computes a count report in the background. Shifts in the report's date range are counted per
 * template, with whole shifts adding 1 and short shifts adding 0.5, after shifts are dropped by
 * skipped template, holiday and excluded weekday. loadData starts a LoadData task: onPreExecute
 * decodes the config, doInBackground fills the task's result fields, and onPostExecute turns them
 * into a CountReportResult stored in resultData. A task whose loadingId no longer matches
 * dataLoadingId discards its result, so only the latest load produces output.
 */
package app.zentalin.reports

import android.content.Context
import android.os.AsyncTask

import app.zentalin.db.RealmDatabase
import app.zentalin.db.Report
import app.zentalin.db.TemplateDummy
import app.zentalin.db.workingDuration
import app.zentalin.model.CalendarDay
import app.zentalin.util.CalUtil
import app.zentalin.util.CountReportConfig
import app.zentalin.util.HolidayUtil
import app.zentalin.util.Log
import app.zentalin.util.ViewUtil

class CountReportViewController : ReportViewController {

    constructor(context: Context, report: Report) : super(context, report)

    override fun loadData(loadingId: Long, callback: ReportViewControllerCallback) {
        super.loadData(loadingId, callback)
        LoadData(loadingId).execute(callback)
    }

    inner class LoadData(private var loadingId: Long) : AsyncTask<ReportViewControllerCallback, Void, Void?>() {

        /**
         * These fields are written in doInBackground and read in onPostExecute. AsyncTask makes
         * the background writes visible on the main thread.
         */
        private var resultCountTotal : Double = 0.0
        private var resultCountTemplate: MutableMap<String, Double> = LinkedHashMap()
        private var resultTemplateIds = mutableListOf<String>()

        lateinit var callback: ReportViewControllerCallback
        lateinit var config: CountReportConfig
        lateinit var skipedShifts : MutableList<String>

        /**
         * Adds 1.0 or 0.5 to the template's running count, starting from 0.0 when the uuid is not
         * yet in the map.
         */
        fun addShiftToResult(resultTemplates: MutableMap<String, Double>, templateUUID: String, isHalf: Boolean) {
            val value = if(isHalf) 0.5 else 1.0

            val old = resultTemplates[templateUUID]
            resultTemplates[templateUUID] = (old ?: 0.0) + value
        }

        override fun onPreExecute() {
            super.onPreExecute()
            config = reportUtil().decodeCountReportConfig(report.config())
            skipedShifts = mutableListOf()
            skipedShifts.addAll(report.skipTemplates())
            // Cleared so that resultData stays null until this task's onPostExecute sets it.
            resultData = null
        }

        override fun doInBackground(vararg params: ReportViewControllerCallback): Void? {
            callback = params[0]

            val from = CalendarDay.fromDate(rangeDates[0])
            val to = CalendarDay.fromDate(rangeDates[1])
            val db = RealmDatabase(context)
            val shifts = db.shiftsBetween(from, to)

            // calculate results
            val resultTemplates = LinkedHashMap<String,Double>()

            // add templates unique in this result
            val templatesSorted = mutableListOf<TemplateDummy>()
            // Collects each distinct template of the shifts not skipped by template, once each, in
            // first-seen order. A template can still end up with no count if the holiday or
            // weekday rules below drop all of its shifts.
            for(shift in shifts) {
                if(!skipedShifts.contains(shift.templateId())) {
                    val template = shift.template()
                    var found = false
                    for(t in templatesSorted) {
                        if(t.uuid() == template.uuid()) {
                            found = true
                            break
                        }
                    }
                    if(!found) {
                        templatesSorted.add(TemplateDummy(template))
                    }
                }
            }

            // put all shifts in map
            for(shift in shifts) {

                var isSkip = false

                // skip by template id
                if(skipedShifts.contains(shift.templateId())) {
                    isSkip = true
                }

                // skip holidays
                if(!isSkip && config.isExcludeHolidays) {
                    val day = CalendarDay(shift.date())
                    if(HolidayUtil.get(context).hasHoliday(day)) {
                        isSkip = true
                    }
                }

                // skip weekdays
                if(!isSkip && config.excludeDays != null && config.excludeDays!!.size > 0) {

                    // all weekdays excluded: only holidays are counted,
                    // unless holidays are excluded as well
                    if (config.excludeDays!!.size == 7) {
                        // When excludeDays has seven entries, no weekday counts. A shift then
                        // counts only if its day is a holiday and holidays are not excluded.
                        if (!config.isExcludeHolidays) {
                            val day = CalendarDay(shift.date())
                            if (HolidayUtil.get(context).hasHoliday(day)) {
                                isSkip = false
                            } else {
                                isSkip = true
                            }
                        } else {
                            isSkip = true
                        }
                    } else {

                        // weekday of the shift
                        for (weekday in 1..7) {
                            // excludeDays is indexed by weekday 1 to 7. The shift is skipped when
                            // its weekday, as returned by weekdayForDay, has a true entry.
                            val skip = config.excludeDays!![weekday]
                            if (skip != null && skip == true) {
                                val day = CalendarDay(shift.date())
                                if (weekday == CalUtil.get(context).weekdayForDay(day)) {
                                    isSkip = true
                                    break
                                }
                            }
                        }
                    }
                }

                if(!isSkip) {
                    // A shift counts as half when a threshold is set, it is not all-day, and its
                    // working duration is at or below the threshold. With a threshold of 240, a
                    // duration of 180 adds 0.5 and a duration of 300 adds 1.0. A threshold of 0
                    // makes every shift whole.
                    addShiftToResult(resultTemplates, shift.templateId(), config.halfDayDurationValue()
                            > 0 && !shift.allDay() && workingDuration(shift).value
                            <= config.halfDayDurationValue())
                }
            } // end shifts

            // get the sorted templates for this shifts
            templatesSorted.sortWith(Comparator { t1, t2 -> if(t1.sortOrder() != t2.sortOrder()) t1.sortOrder().compareTo(t2.sortOrder()) else t1.localLastModified().compareTo(t2.localLastModified()) })

            // result
            resultTemplateIds.clear()
            val s = mutableListOf<String>()
            // The ids follow the sorted templates, ordered by sortOrder and then by
            // localLastModified when sort orders are equal.
            for(t in templatesSorted) resultTemplateIds.add(t.uuid())

            // calc totals
            var total = 0.0
            for(value in resultTemplates.values) {
                total+= value
            }
            // The total is the sum of the per-template counts, so each half shift contributes 0.5.
            resultCountTotal = total

            // assign values
            resultCountTemplate = resultTemplates

            db.close()

            return null
        }

        override fun onPostExecute(v: Void?) {

            // display result only if this is the latest loading
            if(loadingId == dataLoadingId) {
                // Counts are formatted for display here, on the main thread, after the background
                // work has finished.
                val o = CountReportResult()

                // overall count
                o.countTotal = ViewUtil.get(context).formatCount(resultCountTotal)

                // values per template
                for(key in resultCountTemplate.keys) {
                    val v = resultCountTemplate[key]!!
                    o.templateCount[key] = ViewUtil.get(context).formatCount(v)
                }

                // get the templates for this result and prevent null cases that shouldn't happen
                o.templates = ArrayList()
                val db = RealmDatabase(context)
                for(id in resultTemplateIds) {
                    // Only templates with at least one counted shift are listed, in the sorted
                    // order built in doInBackground.
                    if(resultCountTemplate[id] != null) {
                        o.templates.add(TemplateDummy(db.findTemplateByUuid(id)!!))
                    }
                }
                db.close()

                // A total of 0 leaves resultData null. loadDataFinished is still set and the
                // callback still runs in both cases.
                if(resultCountTotal > 0.0) {
                    // call show only if data has been found
                    resultData = o
                } else {
                    resultData = null
                }

                loadDataFinished = true

                // build ui
                callback.completion()

            } else {
                Log.d("new loadingId - skip result")
            }
        }
    }

}
