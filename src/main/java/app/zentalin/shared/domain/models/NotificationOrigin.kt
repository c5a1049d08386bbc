/*
 * Maps a reminder's start/end anchor to a stored integer and a JSON key, which is also the first
 * sort key.
 */
package app.zentalin.shared.domain.models

enum class NotificationOrigin(val value: Int, val jsonkey: String) {

    Start(0, "start"),
    End(1, "end");

    companion object {
        /**
         * Unknown integers decode as Start rather than failing.
         */
        fun fromValue(value: Int): NotificationOrigin {
            return when (value) {
                0 -> Start
                1 -> End
                else -> Start
            }
        }
    }

}
