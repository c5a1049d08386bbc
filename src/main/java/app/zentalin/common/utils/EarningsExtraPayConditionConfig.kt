/*
 * Holds a serializable extra-pay condition whose accessors replace a missing type or config list
 * with empty defaults.
 */
package app.zentalin.common.utils

import kotlinx.serialization.Serializable

@Serializable
class EarningsExtraPayConditionConfig (
    val type:String?,
    var config:List<String>?,
    var overtimeConfig: EarningsExtraPayOvertimeConfig?=null,
) {
    fun configValue():List<String>{
        return this.config ?: ArrayList();
    }
    /**
     * Gives null for a null type; otherwise returns whatever ExtraPayCondition.fromString gives.
     */
    fun typeEnum():ExtraPayCondition?{
        return type?.let { ExtraPayCondition.fromString(it) };
    }
    fun typeValue():String{
        return this.type ?: "";
    }
}
