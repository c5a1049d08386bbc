/*
 * In-memory TemplateRotation whose values are plain mutable vars with fixed defaults, needing no
 * storage. templateDays() hands back the backing list itself, so later edits to templateDaysDummy
 * show through.
 */
package app.zentalin.db

class TemplateRotationDummy : CloudObjectDummy(), TemplateRotation
{
    var titleDummy = "title"

    override fun title(): String
    {
        return titleDummy
    }

    var daysDummy = 0

    override fun days(): Int
    {
        return daysDummy
    }

    var sortOrderDummy = 0

    override fun sortOrder(): Int
    {
        return sortOrderDummy
    }

    var templateDaysDummy: ArrayList<TemplateRotationDay> = ArrayList()

    override fun templateDays(): List<TemplateRotationDay>
    {
        return templateDaysDummy
    }
}
