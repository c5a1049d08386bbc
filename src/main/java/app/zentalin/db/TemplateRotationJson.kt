/*
 * Plain copy of a TemplateRotation for JSON. The constructor copies the title, day count and sort
 * order, and stores the day entries as one encoded string. templateDays() decodes that string into
 * TemplateRotationDayJson objects on every call.
 */
package app.zentalin.db

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class TemplateRotationJson : CloudObjectJson, TemplateRotation {
    /**
     * Property initializers run after super(...) but before this body, so these assignments are
     * not reset to null or 0 afterwards.
     */
    constructor(templateRotation: TemplateRotation) : super(templateRotation) {
        title = templateRotation.title()
        days = templateRotation.days()
        sortOrder = templateRotation.sortOrder()
        templateDays = templateDaysToJson(templateRotation)
    }

    var title: String? = null

    override fun title(): String {
        // A null title is read as an empty string, so callers always get a non-null value.
        return title ?: ""
    }

    var days = 0

    override fun days(): Int {
        return days
    }

    var sortOrder = 0

    override fun sortOrder(): Int {
        return sortOrder
    }

    // JSON-encoded list of TemplateRotationDayJson
    var templateDays: String? = null

    override fun templateDays(): List<TemplateRotationDay> {
        var templateDays: List<TemplateRotationDay> = emptyList()
        // A null or empty string yields an empty list without parsing.
        if (!this.templateDays.isNullOrEmpty()) {
            // Keys that TemplateRotationDayJson lacks are skipped instead of failing the decode;
            // malformed JSON still throws.
            val json = Json { ignoreUnknownKeys = true }
            templateDays = json.decodeFromString(ListSerializer(TemplateRotationDayJson.serializer()), this.templateDays!!)
        }
        return templateDays
    }
}
