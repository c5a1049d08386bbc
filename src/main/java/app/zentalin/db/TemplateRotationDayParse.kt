/*
 * Wraps one decoded rotation-day map, reading its template id list and day index by key. Both
 * reads are hard casts that throw if a key is missing or holds another type.
 */
package app.zentalin.db

import app.zentalin.db.ParseConst.Companion.DAY
import app.zentalin.db.ParseConst.Companion.TEMPLATES

class TemplateRotationDayParse(dayJson: Map<String, Any>) : TemplateRotationDay {

    lateinit var dict: Map<String, Any>

    init {
        dict = dayJson
    }

    fun templates(): List<Template> {
        return emptyList()
    }

    override fun templateIds(): List<String> {
        return dict[TEMPLATES] as List<String>
    }

    override fun day(): Int {
        return dict[DAY] as Int
    }
}
