package app.zentalin.shared.domain.models

/**
 * A break inside an event. startTime and duration are both in seconds.
 */
data class Break(

    val uuid: String,

    val startTime: Double,

    /** Duration of break in seconds */
    val duration: Double,

    val isWorkTime: Boolean


)
