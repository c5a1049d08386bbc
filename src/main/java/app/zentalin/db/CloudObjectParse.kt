/*
 * Wraps a ParseObject to supply the CloudObject metadata that cloud-backed records share: id,
 * class name, deleted flag and modification time. Subclasses read their own fields from
 * parseObject.
 */
package app.zentalin.db

import app.zentalin.util.timeIntervalSince1970
import com.parse.ParseObject
import java.util.Date

open class CloudObjectParse(cloudObject: ParseObject) : CloudObject {

    lateinit var parseObject: ParseObject

    init {
        parseObject = cloudObject
    }

    /**
     * The safe cast turns a missing or non-boolean value into null before ParseUtil.boolOrFalse
     * sees it.
     */
    override fun deleted() = ParseUtil.boolOrFalse(parseObject.get(ParseConst.DELETED) as? Boolean)
    override fun cloudClassName(): String = parseObject.className
    override fun cloudLastModified() = parseModifiedAt().timeIntervalSince1970().value
    fun parseCreatedAt(): Date = ParseUtil.dateOrNow(parseObject.createdAt)
    fun parseModifiedAt(): Date = ParseUtil.dateOrNow(parseObject.updatedAt)
    override fun cloudInSync() = false
    override fun cloudId() = parseObject.objectId
    override fun localLastModified() = 0.0
    override fun uuid() = parseObject.get(ParseConst.UUID) as String
}
