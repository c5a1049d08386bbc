package app.zentalin.db

/**
 * Represents a break: its start, duration and whether it counts as work time
 */
interface Break {
    /**
     * UUID of the break
     */
    fun uuid(): String

    /**
     * Start time of the break
     */
    fun startTime(): Double

    /**
     * Duration of the break
     */
    fun duration(): Double

    /**
     * Kept as a per-break flag and copied as is by BreakDummy and BreakJson.
     */
    fun isWorkTime(): Boolean
}
