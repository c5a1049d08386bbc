/*
 * Reads a break from a key-value map, casting each stored value on every call.
 */
package app.zentalin.db

class BreakParse(breakJson: Map<String, Any>) : Break {

    lateinit var dict: Map<String, Any>

    init {
        dict = breakJson
    }

    /**
     * A missing key or a value of another type throws here.
     */
    override fun startTime() = dict[ParseConst.START] as Double
    override fun duration() = dict[ParseConst.DURATION] as Double
    override fun isWorkTime() = dict[ParseConst.WORK_TIME] as Boolean
    override fun uuid() = dict[ParseConst.UUID] as String
}
