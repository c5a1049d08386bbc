/*
 * Builds the navigation host for the invites list and a header column with an intro image and
 * text. invitesListNavHost creates its own controller, so the list root, the authorized-user
 * details screen and the embedded login graph all navigate on one back stack. That stack starts at
 * InvitesListRootRoute and is drawn clipped to the expanded bottom sheet shape. noUserHeaderColumn
 * brings its own centered Column and needs no receiver scope.
 */
package app.zentalin.sharing.ui.invites.list

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import app.zentalin.R
import app.zentalin.cloud.ui.shared.embeddedLoginGraph
import app.zentalin.common.ui.compose.SuperNavHost
import app.zentalin.common.ui.compose.tableWidth
import app.zentalin.common.ui.theme.Theme
import app.zentalin.sharing.domain.models.AuthorizedUserId
import app.zentalin.sharing.ui.components.AnimatedPersonsView
import app.zentalin.sharing.ui.invites.AuthorizedUserDetailsScreen

/**
 * The controller is remembered per composition of this host, so its back stack is separate from
 * any outer navigation.
 */
internal val invitesListNavHost = @Composable {
    val navController: NavHostController = rememberNavController()
    val startDestination = InvitesListRootRoute

    // clip comes before background, so the fill is drawn inside the sheet's rounded shape; onBuild
    // is remembered on navController, so the graph builder is rebuilt only when the controller
    // changes.
    SuperNavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = Modifier
            .clip(BottomSheetDefaults.expandedShape)
            .background(Theme.colors.backgroundSecondary),
        onBuild = remember(navController) {{ graph ->
            graph.composable<InvitesListRootRoute> {
                // Each entry of the root route remembers its own LazyListState; the root gets true
                // and zero bottom padding.
                InvitesListRoot(navController, true, rememberLazyListState(), 0.dp)
            }
            graph.composable<AuthorizedUserDetailsRoute> {
                // toRoute decodes the typed route arguments from the back stack entry.
                val route = it.toRoute<AuthorizedUserDetailsRoute>()
                // The raw userId is wrapped in AuthorizedUserId before it is passed to the details
                // screen.
                AuthorizedUserDetailsScreen(
                    userId = AuthorizedUserId(route.userId),
                    navController = navController
                )
            }
            // Login destinations go into this same graph and use the same controller.
            embeddedLoginGraph(graph, navController)
        }}
    )
}

internal val noUserHeaderColumn: @Composable () -> Unit = {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // Same image and headline as introColumnContent, but with an 18 dp gap; the body uses 80
        // dp padding applied before tableWidth, plus the normal style in secondary color.
        AnimatedPersonsView()

        // spacer below
        Spacer(modifier = Modifier.height(18.dp))

        // title
        Text(
            modifier = Modifier.tableWidth(),
            text = stringResource(R.string.invites_list_intro_headline),
            style = Theme.types.headline,

            textAlign = TextAlign.Center
        )

        // spacer below
        Spacer(modifier = Modifier.height(18.dp))

        // body
        Text(
            modifier = Modifier
                .padding(horizontal = 80.dp)
                .tableWidth(),
            text = stringResource(R.string.invites_list_intro_title_no_user),
            style = Theme.types.normal,
            color = Theme.colors.textSecondary,

            textAlign = TextAlign.Center
        )
    }
}
