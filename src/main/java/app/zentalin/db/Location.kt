/*
 * Declares the address and coordinate accessors that location implementations share.
 */
package app.zentalin.db

interface Location {
    fun address1() : String
    fun address2() : String?
    fun latitude() : Double
    fun longitude() : Double
    fun viewport() : Double
}
