/*
 * Stores a serializable wage as an amount string and an integer type code, both decoded on read.
 */
package app.zentalin.common.utils

import kotlinx.serialization.Serializable

@Serializable
data class Wage(private val value: String?, private val type: Int?) {
    constructor(value: Double, type: WageType) : this(value.toString(), type.value)

    fun wageValue(): Double {
        return value?.toDouble() ?: 0.0
    }
    fun typeValue(): WageType {
        val fallback = WageType.PER_HOUR
        // A null type, or a code that matches no WageType, falls back to per-hour.
        return type?.let{ WageType.fromInt(it) } ?: fallback
    }
}
