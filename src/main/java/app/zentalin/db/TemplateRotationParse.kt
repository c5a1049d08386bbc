/*
 * Presents a rotation ParseObject as a TemplateRotation. The title, day count and sort order come
 * straight from the object, while the per-day template assignments are decoded from a JSON string
 * field through ParseUtil on every call.
 */
package app.zentalin.db

import app.zentalin.db.ParseConst.Companion.DAYS
import app.zentalin.db.ParseConst.Companion.SORT_ORDER
import app.zentalin.db.ParseConst.Companion.TITLE
import com.parse.ParseObject

internal class TemplateRotationParse(cloudObject: ParseObject) : CloudObjectParse(cloudObject),
    TemplateRotation {
    override fun title(): String {
        return parseObject[TITLE] as String
    }

    override fun days(): Int {
        return parseObject.getInt(DAYS)
    }

    override fun sortOrder(): Int {
        return parseObject.getInt(SORT_ORDER)
    }

    override fun templateDays(): List<TemplateRotationDay> {
        return ParseUtil.templateDays(parseObject)
    }

}
