package app.zentalin.shared.domain.models

/**
 * Shared start and end bounds, held as Double values, and the look, breaks, location and
 * notifications that templates and events both carry.
 */
interface TemplateEventBase {
    val startTime: Double
    val endTime: Double
    val allDay: Boolean
    val breaks: List<Break>
    val location: Location?
    val abbreviation: String
    val color: String
    val title: String
    val notifications: List<Notification>
}
