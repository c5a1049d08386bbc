/*
 * Column set for an event's location. It has no @Entity annotation, so it has no table of its own,
 * and address2 is its only nullable column.
 */
package app.zentalin.event.data.db

import androidx.room.ColumnInfo

data class LocationTable(
    @ColumnInfo(name = "address1")
    val address1: String,

    @ColumnInfo(name = "address2")
    val address2: String?,

    @ColumnInfo(name = "longitude")
    val longitude: Double,

    @ColumnInfo(name = "latitude")
    val latitude: Double,

    @ColumnInfo(name = "viewport")
    val viewport: Double,
) {
    companion object
}
