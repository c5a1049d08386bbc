/*
 * Holds a break in plain mutable fields. The no-argument constructor gives a random UUID and
 * zeroed times, while the copy constructor takes every value from another Break.
 */
package app.zentalin.db

import java.util.UUID

class BreakDummy : Break {

    var uuidDummy: String = UUID.randomUUID().toString()
    var startTimeDummy: Double = 0.0
    var durationDummy: Double = 0.0
    var isWorkTimeDummy = false

    constructor() {}
    constructor(breakObject: Break) {
        // Replaces the random UUID so the copy keeps the source's identity.
        uuidDummy = breakObject.uuid()
        startTimeDummy = breakObject.startTime()
        durationDummy = breakObject.duration()
        isWorkTimeDummy = breakObject.isWorkTime()
    }

    override fun uuid(): String { return uuidDummy }
    override fun startTime(): Double { return startTimeDummy }
    override fun duration(): Double { return durationDummy }
    override fun isWorkTime(): Boolean { return isWorkTimeDummy }

}
