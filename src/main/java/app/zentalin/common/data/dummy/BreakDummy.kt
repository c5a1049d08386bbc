package app.zentalin.common.data.dummy

import app.zentalin.common.domain.SuperId
import app.zentalin.shared.domain.models.Break

class BreakDummy {

    /**
     * The generated id is always replaced by the constructor with the break's own uuid.
     */
    var uuid = SuperId.uuidBase62()
        private set
    var startTime: Double = 0.0
        private set
    var duration: Double = 0.0
        private set
    var isWorkTime: Boolean = false
        private set

    constructor(breakObject: Break) {
        uuid = breakObject.uuid
        startTime = breakObject.startTime
        duration = breakObject.duration
        isWorkTime = breakObject.isWorkTime
    }
}
