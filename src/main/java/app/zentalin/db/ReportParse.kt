/*
 * Exposes one report ParseObject as a Report, reading each property from the object on every call.
 * Title, config and type use hard casts and throw if the field is missing or not a string. By
 * contrast, sortOrder and autoCreated go through SDK getters that fall back to 0 and false.
 */
package app.zentalin.db

import app.zentalin.db.ParseConst.Companion.AUTO_CREATED
import app.zentalin.db.ParseConst.Companion.CONFIG
import app.zentalin.db.ParseConst.Companion.SKIP_TEMPLATES
import app.zentalin.db.ParseConst.Companion.SORT_ORDER
import app.zentalin.db.ParseConst.Companion.TITLE
import app.zentalin.db.ParseConst.Companion.TYPE
import com.parse.ParseObject

internal class ReportParse(cloudObject: ParseObject) : CloudObjectParse(cloudObject), Report {

    override fun title(): String {
        return parseObject[TITLE] as String
    }

    override fun skipTemplates(): List<String> {
        // An empty or absent field gives an empty list.
        return ParseUtil.stringArrayObject(parseObject, SKIP_TEMPLATES)
    }

    override fun config(): String {
        return parseObject[CONFIG] as String
    }

    override fun sortOrder(): Int {
        return parseObject.getInt(SORT_ORDER)
    }

    override fun type(): String {
        return parseObject[TYPE] as String
    }

    override fun autoCreated(): Boolean {
        return parseObject.getBoolean(AUTO_CREATED)
    }


}
