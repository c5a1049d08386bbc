/*
 * Adapts a ParseUser to User, keeping the wrapped object in parseObject. Missing first or last
 * names become empty strings through stringValue. By contrast, email and userId use !! and throw
 * when the user has no email or no objectId.
 */
package app.zentalin.db

import app.zentalin.db.ParseConst.Companion.FIRST_NAME
import app.zentalin.db.ParseConst.Companion.LAST_NAME
import app.zentalin.db.ParseUtil.Companion.stringValue
import com.parse.ParseUser

internal class UserParse(cloudObject: ParseUser) : User {
    lateinit var parseObject: ParseUser

    init {
        parseObject = cloudObject
    }

    override fun firstName(): String {
        return stringValue(parseObject.getString(FIRST_NAME), "")
    }

    override fun lastName(): String {
        return stringValue(parseObject.getString(LAST_NAME), "")
    }

    fun email(): String {
        return parseObject.email!!
    }

    override fun userId(): String {
        return parseObject.objectId!!
    }
}
