/*
 * Defines a top-level value named Nothing whose value is Unit.
 */
package app.zentalin.util

val Nothing = Unit
