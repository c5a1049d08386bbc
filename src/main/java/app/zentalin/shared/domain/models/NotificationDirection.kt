/*
 * Maps a reminder's before/after direction to a stored integer and a JSON key.
 */
package app.zentalin.shared.domain.models

enum class NotificationDirection(val value: Int, val jsonkey: String) {

    Before(0, "before"),
    After(1, "after");

    companion object {
        /**
         * Any integer other than 0 or 1 decodes as Before rather than failing.
         */
        fun fromValue(value: Int): NotificationDirection {
            return when (value) {
                0 -> Before
                1 -> After
                else -> Before
            }
        }
    }

}
