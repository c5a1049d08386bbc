/*
 * Holds a result string plus, per object kind, a nullable list of strings.
 */
package app.zentalin.common.data.rest

data class CrudResponse(
    val result: String,
    val events: List<String>?,
    val templates: List<String>?,
    val templateRotations: List<String>?,
    val reports: List<String>?,
    val calendars: List<String>?
)
