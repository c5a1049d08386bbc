/*
 * Groups the change sets for events, templates, template rotations and reports into one request.
 */
package app.zentalin.rest

data class CrudRequest(
    val events: CloudObjectCrudRequest? = null,
    val templates: CloudObjectCrudRequest? = null,
    val templateRotations: CloudObjectCrudRequest? = null,
    val reports: CloudObjectCrudRequest? = null
) {
    /**
     * A null section counts as having no changes, so the result is true only if some present
     * section has an entry.
     */
    fun hasChanges(): Boolean {
        val crudRequests = listOf(events, templates, templateRotations, reports)

        // Check if any of the requests has changes
        return crudRequests.any { it?.hasChanges() == true }
    }
}
