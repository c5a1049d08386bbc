/*
 * Copies a Report's values into plain fields at construction and serves them back through the
 * Report getters. The skipped-template list is held as one JSON array string and decoded on each
 * call.
 */
package app.zentalin.db

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class ReportJson(report : Report) : CloudObjectJson(report), Report {

    lateinit var title: String
    /**
     * A JSON array string rather than a list, filled by skipTemplatesToJson and parsed again by
     * skipTemplates().
     */
    var skipTemplates: String? = null
    var config: String? = null
    var sortOrder: Int = 0
    lateinit var type: String
    var autoCreated: Boolean = false

    /**
     * Runs once, so later changes to the source report are not reflected here.
     */
    init {
        title = report.title()
        skipTemplates = skipTemplatesToJson(report)
        config = report.config()
        sortOrder = report.sortOrder()
        type = report.type()
        autoCreated = report.autoCreated()
    }

    override fun title(): String = title
    override fun skipTemplates(): List<String>  {
        // A null or empty string gives an empty list. For example, ["a","b"] decodes to two
        // entries, and malformed text makes decodeFromString throw.
        return if (skipTemplates?.isNotEmpty() == true) {
            Json.decodeFromString(ListSerializer(String.serializer()), skipTemplates!!)
        } else {
            listOf()
        }
    }

    /**
     * A null config falls back to an empty JSON object.
     */
    override fun config(): String = config ?: "{}"

    override fun sortOrder(): Int = sortOrder

    override fun type(): String = type

    override fun autoCreated(): Boolean = autoCreated

}
