package app.zentalin.db

interface BaseLocationBreak : CloudObject {
    fun title(): String?
    fun abbreviation(): String?

    fun color(): String?

    fun startTime(): Double

    fun endTime(): Double

    fun allDay(): Boolean

    /**
     * Returns `null` if no alert is set.
     */
    fun alert(): Double?

    fun breaks(): List<Break?>
    fun location(): Location?
}
