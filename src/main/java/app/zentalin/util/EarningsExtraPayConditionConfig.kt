/*
 * Holds a serializable extra-pay condition's type string and config list, exposing non-null
 * fallbacks and parsing the type through ExtraPayCondition.fromString.
 */
package app.zentalin.util

import kotlinx.serialization.Serializable

@Serializable
class EarningsExtraPayConditionConfig(val type: String?, var config: List<String>?) {

    fun typeValue(): String {
        return type ?: ""
    }

    fun typeEnum(): ExtraPayCondition? {
        // A null type yields null without calling fromString.
        return type?.let { ExtraPayCondition.fromString(it) }
    }

    fun configValue(): List<String> {
            return config ?: mutableListOf()

    }
}
