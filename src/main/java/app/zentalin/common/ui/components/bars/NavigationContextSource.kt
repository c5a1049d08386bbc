package app.zentalin.common.ui.components.bars

import androidx.navigation.NavController

/**
 * Source of a [NavigationContext]: either a static value, or a [NavController]
 * together with the parent context.
 */
sealed interface NavigationContextSource {
    /**
     * Supplies the context directly, with no navigation controller involved.
     */
    data class Static(val context: NavigationContext) : NavigationContextSource
    /**
     * As a data class, equality compares both the controller and the parent.
     */
    data class NavHost(
        val navController: NavController,
        val parent: NavigationContext,
    ) : NavigationContextSource
}
