/*
 * Holds a template's values in plain mutable fields, which start from Constants defaults or are
 * copied from another Template by the second constructor. Each getter returns its field as it
 * stands, so whatever is written to a field is what callers of the Template methods read.
 */
package app.zentalin.db

import app.zentalin.Constants
import java.util.ArrayList
import java.util.Date

class TemplateDummy : CloudObjectDummy, Template {
    var abbreviationDummy: String = ""
    var colorDummy: String = Constants.COLOR_INITIAL
    var titleDummy: String = ""
    var startTimeDummy: Double = Constants.START_TIME_INITIAL
    var endTimeDummy: Double = Constants.END_TIME_INITIAL
    var breaksDummy: ArrayList<BreakDummy> = ArrayList<BreakDummy>()
    var createdDummy: Date = Date()
    var sortOrderDummy: Int = Constants.TEMPLATE_SORT_DEFAULT
    var allDayDummy: Boolean = false
    var archivedDummy: Boolean = false
    var alertDummy: Double? = null
    var locationDummy: LocationDummy? = null

    constructor() : super()
    /**
     * Copies each value from the source, wrapping breaks and location in new BreakDummy and
     * LocationDummy objects; createdDummy is not copied and keeps the time this object was built.
     */
    constructor(template: Template) : super(template) {
        abbreviationDummy = template.abbreviation()
        uuidDummy = template.uuid()
        startTimeDummy = template.startTime()
        endTimeDummy = template.endTime()
        colorDummy = template.color()
        titleDummy = template.title()
        allDayDummy = template.allDay()
        archivedDummy = template.archived()
        sortOrderDummy = template.sortOrder()
        alertDummy = template.alert()
        // Breaks are appended in the source's order, so their sequence is preserved.
        for (b in template.breaks()) {
            breaksDummy.add(BreakDummy(b))
        }
        // A source without a location leaves locationDummy null.
        if (template.location() != null) {
            locationDummy = LocationDummy(template.location()!!)
        }
    }

    override fun abbreviation(): String {
        return abbreviationDummy
    }

    override fun color(): String {
        return colorDummy
    }

    override fun title(): String {
        return titleDummy
    }

    override fun startTime(): Double {
        return startTimeDummy
    }

    override fun endTime(): Double {
        return endTimeDummy
    }

    override fun allDay(): Boolean {
        return allDayDummy
    }

    /**
     * Returns the backing list itself, so later changes to breaksDummy show through to callers.
     */
    override fun breaks(): List<Break> {
        return breaksDummy
    }

    override fun location(): Location? {
        return locationDummy
    }

    override fun sortOrder(): Int {
        return sortOrderDummy
    }

    override fun archived(): Boolean {
        return archivedDummy
    }

    override fun alert(): Double? {
        return alertDummy
    }
}
