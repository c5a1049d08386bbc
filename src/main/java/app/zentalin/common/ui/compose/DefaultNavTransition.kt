/*
 * Exposes the shared navigation enter, exit and pop transitions together.
 */
package app.zentalin.common.ui.compose

object DefaultNavTransition {
    val enter get() = enterTransition
    val exit get() = exitTransition
    val popEnter get() = popEnterTransition
    val popExit get() = popExitTransition
}
