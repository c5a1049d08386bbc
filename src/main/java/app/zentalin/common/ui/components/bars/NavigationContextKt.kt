/*
 * Works out whether the calling composable sits in a sheet or a pushed screen. A composition local
 * holds a source that is either a fixed context or a nav host. For a nav host, its start
 * destination inherits the parent's context and every other destination counts as pushed.
 */
package app.zentalin.common.ui.components.bars

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination

val SheetNavigationContext = NavigationContextSource.Static(NavigationContext.Sheet)
val PushNavigationContext = NavigationContextSource.Static(NavigationContext.Push)

val LocalNavigationContextSource: ProvidableCompositionLocal<NavigationContextSource> =
    compositionLocalOf<NavigationContextSource> {
        // With no provider above the caller, the context resolves to Push.
        PushNavigationContext
    }

@Composable
fun navigationContext(): NavigationContext {
    return when (val source = LocalNavigationContextSource.current) {
        is NavigationContextSource.Static -> source.context
        is NavigationContextSource.NavHost -> {
            // If the view model store owner is not a back stack entry, the nav host gives no
            // answer, so the parent's context is used.
            val navBackstackEntry = LocalViewModelStoreOwner.current as? NavBackStackEntry
                ?: return source.parent

            val rootDestinationId = source.navController.graph.findStartDestination().id
            // For example, a sheet-hosted graph yields Sheet at its start destination and Push on
            // any deeper screen.
            if (navBackstackEntry.destination.id == rootDestinationId) {
                source.parent
            } else {
                NavigationContext.Push
            }
        }
    }
}
