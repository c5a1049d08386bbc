/*
 * A flat, serializable copy of a Break holding its uuid, start, duration and work-time flag, used
 * to encode and decode the break list stored as JSON text.
 */
package app.zentalin.calendar.data.rest

import app.zentalin.calendar.domain.models.Break
import kotlinx.serialization.Serializable

@Serializable
open class BreakJson {
    lateinit var uuid: String
    var start: Double = 0.0
        private set
    var duration: Double = 0.0
        private set
    var workTime: Boolean = false
        private set

    constructor(breakObject: Break) {
        uuid = breakObject.uuid
        start = breakObject.startTime
        duration = breakObject.duration
        workTime = breakObject.isWorkTime
    }

}
