/*
 * Declares a read-only Long id that implementing row types must expose.
 */
package app.zentalin.common.data.room

interface Table {
    val id: Long
}
