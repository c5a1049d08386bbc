/*
 * Exposes read-only Realm fields for a timed entry with an optional location and a list of breaks,
 * which change only through its methods.
 */
package app.zentalin.common.data.realm

import io.realm.RealmList

interface BaseLocationBreakRealm {
    val titleRealm: String?
    val colorRealm: String
    val abbreviationRealm: String
    val startTimeRealm: Double
    val endTimeRealm: Double
    val alertRealm: Double?
    val breaksRealm: RealmList<BreakRealm>

    val locationRealm: LocationRealm?

    val allDayRealm: Boolean

    fun addBreak(breakRealm: BreakRealm)
    fun clearBreaks()
    /**
     * Takes null, since locationRealm itself is nullable.
     */
    fun updateLocation(locationRealm: LocationRealm?)
}
