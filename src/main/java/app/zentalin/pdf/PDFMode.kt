package app.zentalin.pdf

/**
 * Maps each PDF mode to a stored integer id, and fromInt returns null for ids with no mode.
 */
enum class PDFMode(val id: Int) {
    list(0),
    month(1),
    year(2);

    companion object {
        fun fromInt(value: Int): PDFMode? {
            for (mode in values()) {
                if (mode.id == value) {
                    return mode
                }
            }
            return null
        }
    }
}
