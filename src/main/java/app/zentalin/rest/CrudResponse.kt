/*
 * Body returned by crud: a result string and four nullable string lists.
 */
package app.zentalin.rest

data class CrudResponse(
    val result: String,
    val events: List<String>?,
    val templates: List<String>?,
    val templateRotations: List<String>?,
    val reports: List<String>?
)
