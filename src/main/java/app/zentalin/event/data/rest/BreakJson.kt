/*
 * Serializable form of one break, copied field by field from a domain Break; start, duration and
 * workTime have private setters, while uuid stays publicly writable.
 */
package app.zentalin.event.data.rest

import app.zentalin.shared.domain.models.Break
import kotlinx.serialization.Serializable

@Serializable
class BreakJson {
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
