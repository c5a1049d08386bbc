/*
 * Hosts a Compose navigation graph that uses DefaultNavTransition for its defaults, and exposes a
 * NavigationContextSource built from the controller to everything inside it. SuperNavHost wraps
 * NavHost in ProvideNavigationContext, so each destination that NavHost composes can read
 * LocalNavigationContextSource.
 */
package app.zentalin.common.ui.compose

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost

import app.zentalin.common.ui.components.bars.LocalNavigationContextSource
import app.zentalin.common.ui.components.bars.NavigationContextSource
import app.zentalin.common.ui.components.bars.navigationContext

/**
 * Wraps NavHost with centralized navigation transitions and provides NavigationContext
 * to all descendant composables.
 */
@Composable
fun SuperNavHost(
    controller: NavHostController,
    startDestination: Any,
    modifier: Modifier = Modifier,
    enterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition =
        DefaultNavTransition.enter,
    exitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition =
        DefaultNavTransition.exit,
    popEnterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition =
        DefaultNavTransition.popEnter,
    popExitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition =
        DefaultNavTransition.popExit,
    builder: NavGraphBuilder.() -> Unit,
) {
    // The provider sits outside NavHost, so every destination in the graph resolves
    // LocalNavigationContextSource to this controller's source.
    ProvideNavigationContext(controller) {
        // NavHost plays the pop transitions for predictive back gestures too, so a gesture-driven
        // pop animates the same as a regular back press.
        NavHost(
            navController = controller,
            startDestination = startDestination,
            modifier = modifier,
            enterTransition = enterTransition,
            exitTransition = exitTransition,
            popEnterTransition = popEnterTransition,
            popExitTransition = popExitTransition,
            builder = builder,
        )
    }
}

/**
 * Takes any NavController, not only a NavHostController, so it can expose a controller as the
 * navigation context source for content that is not inside SuperNavHost.
 */
@Composable
fun ProvideNavigationContext(
    controller: NavController,
    content: @Composable () -> Unit,
) {
    val context = navigationContext()
    // The source is rebuilt only when the controller or the current navigation context changes.
    // Recompositions with the same pair keep one instance, so readers of the local see no new
    // value.
    val source = remember(controller, context) {
        NavigationContextSource.NavHost(controller, context)
    }

    // Content reads this source through LocalNavigationContextSource.current, and a nested call
    // overrides it for its own subtree.
    CompositionLocalProvider(LocalNavigationContextSource provides source) {
        content()
    }
}
