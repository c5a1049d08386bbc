/*
 * Adds mutators for the location and the break list of a BaseLocationBreak.
 */
package app.zentalin.db

interface BaseLocationBreakRealm : BaseLocationBreak {


    fun updateLocation(location: LocationRealm)

    fun clearBreaks()
    fun addBreak(breakObject: BreakRealm)
}
