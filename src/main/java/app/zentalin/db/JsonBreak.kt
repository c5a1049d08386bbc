/*
 * Holds a break as a serializable data class whose properties are exposed through the Break
 * interface accessors.
 */
package app.zentalin.db

import kotlinx.serialization.Serializable

@Serializable
data class JsonBreak(val uuid: String,
                     val start: Double,
                     val duration: Double,
                     val workTime: Boolean) : Break {

    override fun startTime() = start
    override fun duration() = duration
    override fun isWorkTime() = workTime
    override fun uuid() = uuid
}
