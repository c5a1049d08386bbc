package app.zentalin.common.utils

/**
 * A value of type Unit, not Kotlin's bottom type Nothing.
 */
val Nothing: Unit = Unit
