/*
 * Mutable in-memory rotation day; templateIds() returns its backing list, so later edits show
 * through to callers.
 */
package app.zentalin.db

import java.util.ArrayList

class TemplateRotationDayDummy: TemplateRotationDay {
    var dayDummy: Int = 0
    var templateIdsDummy: ArrayList<String> = ArrayList()

    override fun templateIds(): List<String> {
        return templateIdsDummy
    }

    override fun day(): Int {
        return dayDummy
    }
}
