/*
 * Contract for a titled, sortable rotation and its per-day template lists.
 */
package app.zentalin.db

interface TemplateRotation: CloudObject {
    fun days(): Int
    fun title(): String
    fun sortOrder(): Int
    fun templateDays(): List<TemplateRotationDay>
}
