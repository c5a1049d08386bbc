package app.zentalin.shared.domain.models

/**
 * Shared start and end bounds, held as Double values.
 */
interface TemplateEventBase {
    val startTime: Double
    val endTime: Double
}
