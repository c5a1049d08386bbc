package app.zentalin.calendar.domain.models

import app.zentalin.event.domain.models.EventType

/**
 * Represents the event type that a calendar supports.
 *
 * [Job] calendars correspond to [EventType.Shift].
 *
 * [Event] calendars correspond to [EventType.Event].
 */
public enum class CalendarType(public val value: Int) {
    /**
     * fromValue maps these ints back, so renumbering changes how existing values decode.
     */
    Job(0),
    Event(1)
    ;

    public companion object {
        /**
         * Unknown values fall back to Job instead of throwing.
         */
        public fun fromValue(value: Int): CalendarType {
            return when (value) {
                Job.value -> Job
                Event.value -> Event
                else -> Job
            }
        }

        public fun fromEventType(eventType: EventType): CalendarType {
            return when (eventType) {
                EventType.Shift -> Job
                EventType.Event -> Event
            }
        }
    }
}
