/*
 * Presents one template ParseObject as a Template, reading each field on demand with no caching.
 * Start and end times come from getDouble, which yields 0.0 for a missing key. Location and breaks
 * are JSON strings handed to ParseUtil for decoding. The abbreviation, color, title and allDay
 * reads use hard casts or !! and throw when the field is absent.
 */
package app.zentalin.db

import app.zentalin.db.ParseConst.Companion.ABBR
import app.zentalin.db.ParseConst.Companion.ALERT
import app.zentalin.db.ParseConst.Companion.ALL_DAY
import app.zentalin.db.ParseConst.Companion.ARCHIVED
import app.zentalin.db.ParseConst.Companion.COLOR
import app.zentalin.db.ParseConst.Companion.END
import app.zentalin.db.ParseConst.Companion.SORT_ORDER
import app.zentalin.db.ParseConst.Companion.START
import app.zentalin.db.ParseConst.Companion.TITLE
import com.parse.ParseObject

internal class TemplateParse(cloudObject: ParseObject) : CloudObjectParse(cloudObject), Template {

    override fun abbreviation(): String {
        return parseObject[ABBR] as String
    }

    override fun color(): String {
        return parseObject[COLOR] as String
    }

    override fun archived(): Boolean {
        return parseObject.getBoolean(ARCHIVED)
    }

    override fun title(): String {
        return parseObject.getString(TITLE)!!
    }

    override fun startTime(): Double {
        return parseObject.getDouble(START)
    }

    override fun endTime(): Double {
        return parseObject.getDouble(END)
    }

    override fun sortOrder(): Int {
        return parseObject.getInt(SORT_ORDER)
    }

    override fun allDay(): Boolean {
        // Unlike archived, a missing allDay throws here instead of defaulting to false.
        return parseObject[ALL_DAY] as Boolean
    }

    override fun location(): Location? {
        return ParseUtil.location(parseObject)
    }

    override fun breaks(): List<Break> {
        return ParseUtil.breaks(parseObject)
    }

    override fun alert(): Double? {
        // A missing alert is reported as null, where getDouble alone would return 0.0, so no alert
        // stays distinct from an alert value of zero.
        return if (parseObject[ALERT] == null) {
            null
        } else parseObject.getDouble(ALERT)
    }


}
