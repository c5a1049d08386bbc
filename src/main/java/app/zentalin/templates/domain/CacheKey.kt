/*
 * Pairs a country with an optional profession, and equal pairs compare equal by value.
 */
package app.zentalin.templates.domain

internal data class CacheKey(val country: String, val profession: String?)
