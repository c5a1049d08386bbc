/*
 * Hosts the sharing tab: SharingRootScreen supplies two composition locals (the available share
 * destinations and a saveable "persons animation finished" flag), then runs a one-route nav host
 * whose only screen is InvitesListRoot. InvitesListRoot collects the view model's uiState and
 * shows nothing, the empty view, the invite list or login buttons, depending on the state. The
 * create-invite sheet is drawn on top whenever the state's showCreateInviteSheet flag is set. The
 * list scroll state is created above the nav host, so a tab reselect can scroll that same list
 * back to the top.
 */
package app.zentalin.sharing.ui.invites.list

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.zentalin.sharing.ui.components.AnimatedPersonsView
import app.zentalin.cloud.ui.shared.LoginButtonsView
import app.zentalin.cloud.ui.userProfile.LoginNavSource
import app.zentalin.common.ui.compose.SuperNavHost
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.floatingTabBarContentPadding
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.ui.theme.launchSlideIn
import app.zentalin.main.di.appModuleInstance
import app.zentalin.sharing.ui.components.LocalAvailableShareDestinations
import app.zentalin.sharing.ui.components.rememberAvailableShareDestinations
import app.zentalin.sharing.ui.invites.create.CreateInviteSheet
import app.zentalin.sharing.ui.login.SharingLoginActivity

// Sharing home: list of created invites with an in-place "Create invite" sheet.
val LocalPersonsAnimationFinishedState = compositionLocalOf {
    // This default is used only where no provider is present; inside SharingRootScreen readers get
    // the rememberSaveable state instead, so the flag survives recreation.
    mutableStateOf(false)
}

@Composable
internal fun InvitesListRoot(
    navController: NavController,
    isVisible: Boolean,
    listState: LazyListState,
    contentPadding: Dp,
) {
    // The factory lambda runs only when the current ViewModelStoreOwner has no instance yet, so
    // the view model is scoped to the nav back stack entry of this route.
    val viewModel: InvitesListViewModel = viewModel { InvitesListViewModel.Factory.create(appModuleInstance) }
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    val context = LocalContext.current

    // Registered on every composition, outside the when, because a launcher must be registered
    // before the NoUser branch can call launchSlideIn on it; the result callback does nothing.
    val sharingLoginLauncher = rememberLauncherForActivityResult(SharingLoginActivity.Contract()) {}

    // uiState is a delegated property, so Kotlin cannot smart-cast it and the branches below cast
    // explicitly.
    when (uiState) {
        is InvitesListUiState.Initial -> Unit

        is InvitesListUiState.Empty -> {
            InvitesListEmpty(
                empty = uiState as InvitesListUiState.Empty,
                handleUiEvent = viewModel::handleUiEvent,
                isTabVisible = isVisible,
                bottomPadding = contentPadding,
            )
        }

        is InvitesListUiState.Content -> InvitesListContent(
            viewModel::handleUiEvent,
            uiState as InvitesListUiState.Content,
            isVisible,
            listState,
            contentPadding
        )

        // The third and final slot of the call is AnimatedPersonsView, passed as trailing content.
        InvitesListUiState.NoUser -> LoginButtonsView(
            "",
            navController,
            false,
            LoginNavSource.Invites,
            {
                sharingLoginLauncher.launchSlideIn(context, Unit)
            },
            contentPadding,
        ) {
            AnimatedPersonsView()
        }
    }

    // Checked after the when, so the sheet can overlay any state, Initial included; dismissal goes
    // back through handleUiEvent, and the view model stays the owner of the flag.
    if (uiState.showCreateInviteSheet) {
        CreateInviteSheet(onDismiss = {
            viewModel.handleUiEvent(InvitesListUiEvent.ShowCreateInviteSheet(false))
        })
    }
}

@Composable
fun SharingRootScreen(
    isVisible: Boolean,
    reselectCount: Int,
) {
    // Whether the person-reveal animation has completed for the current content.
    val personsAnimationFinishedState = rememberSaveable { mutableStateOf(false) }

    ZentalinScreen {
        CompositionLocalProvider(
            LocalAvailableShareDestinations provides rememberAvailableShareDestinations(),
            LocalPersonsAnimationFinishedState provides personsAnimationFinishedState
        ) {
            val contentPadding = floatingTabBarContentPadding()
            val navController = rememberNavController()
            // Created outside the nav host and passed down to InvitesListContent, so the reselect
            // effect below scrolls the list the user sees; reselectCount 0 on first composition
            // skips scrolling, and each increment restarts the effect.
            val listState = rememberLazyListState()

            // Scroll back to the top when the tab is reselected.
            LaunchedEffect(reselectCount) { if (reselectCount > 0) listState.animateScrollToItem(0) }

            // Consuming navigation-bar insets keeps descendants from padding for them again;
            // bottom space comes from contentPadding instead.
            SuperNavHost(
                controller = navController,
                startDestination = InvitesListRootRoute,
                modifier = Modifier
                    .consumeWindowInsets(WindowInsets.navigationBars)
                    .background(Theme.colors.backgroundSecondary)
            ) {
                composable<InvitesListRootRoute> {
                    InvitesListRoot(navController, isVisible, listState, contentPadding)
                }
            }
        }
    }
}
