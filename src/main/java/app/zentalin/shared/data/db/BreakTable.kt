/*
 * One break row: uuid, start, duration, work-time flag and optional template or event link.
 */
package app.zentalin.shared.data.db

data class BreakTable(
    val id: Long,
    val breakUuid: String,
    var startTime: Double,
    var duration: Double,
    var isWorkTime: Boolean,
    val templateId: Long?,
    var eventId: Long?
) {
    companion object
}
