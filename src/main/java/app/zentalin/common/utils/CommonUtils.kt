package app.zentalin.common.utils

/**
 * A value of type Unit, for when branches that do nothing.
 */
val nothing: Unit = Unit
