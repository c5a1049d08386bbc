/*
 * Groups one CloudObjectCrudRequest per object kind into a single request, each group null unless
 * given.
 */
package app.zentalin.common.data.rest

data class CrudRequest (
    val events: CloudObjectCrudRequest? = null,
    val templates: CloudObjectCrudRequest? = null,
    val templateRotations: CloudObjectCrudRequest? = null,
    val reports: CloudObjectCrudRequest? = null,
    val calendars: CloudObjectCrudRequest? = null
) {
    fun hasChanges(): Boolean {
        // A null group counts as having no changes, so this is true only if some present group has
        // changes.
        return listOf(
            events,
            templates,
            templateRotations,
            reports,
            calendars
        ).any { it?.hasChanges() == true }
    }
}
