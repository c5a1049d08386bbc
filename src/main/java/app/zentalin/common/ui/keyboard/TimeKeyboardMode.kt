package app.zentalin.common.ui.keyboard

/**
 * Mode of a time keyboard: start and end time, or break
 */
enum class TimeKeyboardMode(private val id: Int) {
    /**
     * Only two modes exist; their ids 0 and 1 follow declaration order.
     */
    MODE_START_END(0),
    MODE_BREAK(1)
}
