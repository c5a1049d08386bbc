/*
 * Declares read-only accessors for a user's id, names, country and pro flag.
 */
package app.zentalin.db

interface User {
    fun userId(): String
    fun hasPro(): Boolean
    fun username(): String
    fun firstName(): String
    fun lastName(): String
    fun country(): String
    }
