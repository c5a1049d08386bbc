/*
 * Serializable form of a Break, which BaseLocationBreakJson decodes from its stored breaks text.
 */
package app.zentalin.db

import kotlinx.serialization.Serializable

@Serializable
open class BreakJson : Break {

    /**
     * Set only by the copy constructor or by decoding; reading uuid() before either has run
     * throws.
     */
    lateinit var uuid: String
    var start: Double = 0.0
    var duration: Double = 0.0
    var workTime: Boolean = false

    constructor() {}
    constructor(breakObject: Break) {
        this.uuid = breakObject.uuid()
        this.start = breakObject.startTime()
        this.duration = breakObject.duration()
        this.workTime = breakObject.isWorkTime()
    }

    override fun uuid(): String { return uuid }
    override fun startTime(): Double { return start }
    override fun duration(): Double { return duration }
    override fun isWorkTime(): Boolean { return workTime }

}
