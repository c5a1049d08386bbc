/*
 * Works out whether the current screen is pushed or shown as a sheet, based on the source in
 * LocalNavigationContextSource. A Static source gives its fixed context. A NavHost source compares
 * the current back stack entry, taken from LocalViewModelStoreOwner, with its navController. The
 * root or start destination inherits the parent's context, and any other entry counts as Push.
 */
package app.zentalin.common.ui.components.bars

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination

/**
 * Ready-made sources for screens that are always shown as a sheet or always pushed.
 */
val SheetNavigationContext: NavigationContextSource.Static =
    NavigationContextSource.Static(NavigationContext.Sheet)

val PushNavigationContext: NavigationContextSource.Static =
    NavigationContextSource.Static(NavigationContext.Push)

/**
 * Composables with no provider above them see a Push context.
 */
val LocalNavigationContextSource: ProvidableCompositionLocal<NavigationContextSource> =
    compositionLocalOf {
        PushNavigationContext
    }

@Composable
fun navigationContext(): NavigationContext {
    return when (val contextSource = LocalNavigationContextSource.current) {
        is NavigationContextSource.Static -> {
            contextSource.context
        }
        is NavigationContextSource.NavHost -> {
            val viewModelStoreOwner = LocalViewModelStoreOwner.current
            if (viewModelStoreOwner == null || viewModelStoreOwner !is NavBackStackEntry) {
                // not a NavHost destination
                return contextSource.parent
            }
            val navViewModelStoreOwner = viewModelStoreOwner

            val navController = contextSource.navController
            // Has no keys, so the entry is classified once and the result is saved across
            // recomposition and restoration. Later back stack changes do not reclassify it.
            rememberSaveable {
                when {
                    // For the top entry, whether any entry lies beneath it decides between Push
                    // and the parent's context.
                    navViewModelStoreOwner == navController.currentBackStackEntry -> {
                        if (navController.previousBackStackEntry != null) {
                            // Not the root, so it is pushed
                            NavigationContext.Push
                        } else {
                            // the root of the back stack takes the parent's context
                            contextSource.parent
                        }
                    }
                    // An entry that is not on top is classified by comparing its destination id
                    // with the graph's start destination.
                    navViewModelStoreOwner.destination.id == navController.graph.findStartDestination().id -> {
                        // the start destination takes the parent's context
                        contextSource.parent
                    }
                    else -> {
                        // It's pushed
                        NavigationContext.Push
                    }
                }
            }
        }
    }
}

/**
 * How a screen is shown: pushed onto a stack (back button) or as a sheet (close button).
 */
enum class NavigationContext {
    Push,
    Sheet,
}
