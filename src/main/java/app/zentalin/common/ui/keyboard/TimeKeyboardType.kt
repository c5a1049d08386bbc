package app.zentalin.common.ui.keyboard

/**
 * Type of a time keyboard entry: duration or time
 */
enum class TimeKeyboardType(private val id: Int) {
    /**
     * DURATION entries hold a length of time, while TIME entries hold a clock time.
     */
    DURATION(0),
    TIME(1)
}
