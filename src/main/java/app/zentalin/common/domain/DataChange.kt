/*
 * Describes a set of changed records as five uuid lists plus a source and a change type, which
 * defaults to Update. Equality, hashing and toString use all seven fields, including the private
 * ones.
 */
package app.zentalin.common.domain

class DataChange(
    val eventUuids: List<String> = emptyList(),
    val templateUuids: List<String> = emptyList(),
    private val rotationUuids: List<String> = emptyList(),
    private val reportUuids: List<String> = emptyList(),

    private val calendarUuids: List<String> = emptyList(),

    val source: DataChangeSource,
    private val type: DataChangeType = DataChangeType.Update,
) {

    /**
     * Two changes are equal only when all seven fields match. List equality depends on order, so
     * the same uuids in another order make the changes unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DataChange) return false

        if (eventUuids != other.eventUuids) return false
        if (templateUuids != other.templateUuids) return false
        if (rotationUuids != other.rotationUuids) return false
        if (reportUuids != other.reportUuids) return false
        if (calendarUuids != other.calendarUuids) return false
        if (source != other.source) return false
        if (type != other.type) return false

        return true
    }
    /**
     * Folds the same seven fields as equals by multiplying by 31, so equal changes give equal
     * hashes.
     */
    override fun hashCode(): Int {
        var result = eventUuids.hashCode()
        result = 31 * result + templateUuids.hashCode()
        result = 31 * result + rotationUuids.hashCode()
        result = 31 * result + reportUuids.hashCode()
        result = 31 * result + calendarUuids.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }
    override fun toString(): String {
        return "DataChange(eventUuids=$eventUuids, templateUuids=$templateUuids, rotationUuids=$rotationUuids, reportUuids=$reportUuids, calendarUuids=$calendarUuids, source=$source, type=$type)"
    }


    /**
     * True when any of the five uuid lists has an entry. Source and type are not checked.
     */
    fun hasData(): Boolean = eventUuids.isNotEmpty()
            || templateUuids.isNotEmpty()
            || rotationUuids.isNotEmpty()
            || reportUuids.isNotEmpty()
            || calendarUuids.isNotEmpty()
}
