package app.zentalin.common.utils

/**
 * The time format chosen in the settings, stored by value. default_ follows the system 12/24-hour
 * setting.
 */
enum class TimeFormat(val value: Int) {

    default_(0),

    twentyFour(1),

    amPm(2);

    companion object {

        // conversion from int to type
        fun fromInt(value: Int): TimeFormat? {
            for (format in TimeFormat.values()) {
                if (format.value == value) {
                    return format
                }
            }
            return null
        }
    }
}
