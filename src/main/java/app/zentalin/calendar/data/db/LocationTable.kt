package app.zentalin.calendar.data.db

/**
 * Location data attached to an event.
 */
data class LocationTable(
    val address1: String,
    val address2: String?,
    val longitude: Double,
    val latitude: Double,
    val viewport: Double,
) {
    /**
     * Empty, but lets extensions be declared on LocationTable.Companion.
     */
    companion object
}
