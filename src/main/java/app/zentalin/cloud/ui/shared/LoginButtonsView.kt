/*
 * Builds the sign-in screen that offers one button per login type, an illustration, a privacy
 * notice and a loading spinner. LoginButtonsView gets two view models from the current
 * ViewModelStoreOwner. LoginButtonsViewModel decides whether only the current login type or all
 * types are listed. SharedLoginViewModel runs the sign-in and supplies the loading flag, the
 * dialog state and the navigation events. Button taps go back to these view models as UI events or
 * straight to the NavController. Their state flows come back in through
 * collectAsStateWithLifecycle, and SharedLoginNavigation turns nav events into navigation.
 */
package app.zentalin.cloud.ui.shared

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import app.zentalin.R
import app.zentalin.cloud.domain.LoginType
import app.zentalin.cloud.domain.SignInRequest
import app.zentalin.cloud.ui.EmailLoginScreen
import app.zentalin.cloud.ui.LoginScreen
import app.zentalin.cloud.ui.userProfile.LoginNavSource
import app.zentalin.common.domain.Hyperlink
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.components.LoginButton
import app.zentalin.common.ui.components.rememberAnnotatedStringWith
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.utils.LocalViewUtil
import app.zentalin.main.di.appModuleInstance

/**
 * Stateful entry point: it wires both view models to the stateless LoginButtonsViewContent and to
 * LoginFlowDialogs. Callers can replace the top illustration, hide the header's nav button, or
 * take over the email tap.
 */
@Composable
fun LoginButtonsView(
    headline: String = stringResource(R.string.settings_cloud_headline),
    navController: NavController,
    showNavigationHeader: Boolean = true,
    navSource: LoginNavSource = LoginNavSource.Default,
    onEmailLoginTap: (() -> Unit)? = null,
    bottomContentPadding: Dp = 0.dp,
    loginButtonsTopContent: @Composable () -> Unit = {
        DefaultImageContent()
    }
) {
    // Throws IllegalStateException when composed with no ViewModelStoreOwner in scope, so the view
    // models always have a store to live in.
    val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }

    // The factory is rebuilt only when navSource changes. viewModel() uses it only while the store
    // holds no LoginButtonsViewModel yet, and otherwise returns the stored instance.
    val factory = remember(navSource) {
        viewModelFactory {
            initializer {
                LoginButtonsViewModel.Factory(appModuleInstance).create(navSource = navSource)
            }
        }
    }

    val viewModel: LoginButtonsViewModel = viewModel(
        viewModelStoreOwner = viewModelStoreOwner,
        factory = factory
    )
    // Collection pauses while the lifecycle is below STARTED and resumes with the latest value.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()

    val sharedViewModelFactory = remember(navSource) {
        viewModelFactory {
            initializer {
                // After a successful sign-in the only follow-up comes through navEvent, routed by
                // SharedLoginNavigation below.
                SharedLoginViewModel.Factory(appModuleInstance).create(navSource = navSource, showConfirmationMailMessage = null)
            }
        }
    }

    // Uses the same owner as LoginButtonsViewModel, so both view models share one store and one
    // lifetime.
    val sharedViewModel: SharedLoginViewModel = viewModel(
        viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        },
        factory = sharedViewModelFactory
    )
    // Drives the back blocking, the header, the spinner and the dialogs through its loading flag
    // and dialog state.
    val sharedUiState = sharedViewModel.uiState.collectAsStateWithLifecycle()
    // The null initial value means SharedLoginNavigation receives no event until the flow emits
    // one.
    val sharedNavEvent = sharedViewModel.navEvent.collectAsStateWithLifecycle(initialValue = null)

    // Shared navigation: route nav events from SharedLoginViewModel
    SharedLoginNavigation(
        event = sharedNavEvent.value,
        controller = navController
    )

    // The empty handler is enabled only while loading, so it swallows back presses during sign-in.
    // Once loading ends, back presses pass to the other handlers again.
    BackHandler(enabled = sharedUiState.value.loading) {
        // Block back navigation while loading
    }

    // The header's nav button is hidden while loading, so the screen cannot be left during
    // sign-in.
    LoginButtonsViewContent(
        uiState = uiState.value,
        onUiEvent = viewModel::handleUiEvent,
        onSharedUiEvent = sharedViewModel::handleUiEvent,
        headline = headline,
        showLoadingIndicator = sharedUiState.value.loading,
        controller = navController,
        showNavigationHeader = showNavigationHeader && !sharedUiState.value.loading,
        onEmailLoginTap = onEmailLoginTap,
        bottomContentPadding = bottomContentPadding,
        loginButtonsTopContent = loginButtonsTopContent,
    )

    // Shared login dialogs
    LoginFlowDialogs(
        state = sharedUiState.value,
        onEvent = sharedViewModel::handleUiEvent,
    )
}

/**
 * Stateless layout: every action leaves through onUiEvent, onSharedUiEvent, onEmailLoginTap or
 * controller, so it can be driven without view models.
 */
@Composable
private fun LoginButtonsViewContent(
    uiState: LoginButtonsUiState,
    onUiEvent: (LoginButtonsUiEvent) -> Unit,
    onSharedUiEvent: (SharedLoginUiEvent) -> Unit,
    modifier: Modifier = Modifier,
    headline: String = stringResource(R.string.settings_cloud_headline),
    showLoadingIndicator: Boolean,
    controller: NavController,
    showNavigationHeader: Boolean,
    onEmailLoginTap: (() -> Unit)? = null,
    bottomContentPadding: Dp = 0.dp,
    loginButtonsTopContent: @Composable () -> Unit = {
        DefaultImageContent()
    },
) {
    // Null when no Activity is in the composition, for example in some previews; Google sign-in
    // then does nothing.
    val activity = LocalActivity.current

    Scaffold(modifier = modifier, topBar = {
        NavigationHeader(
            title = headline,
            showNavButton = showNavigationHeader,
        )
    }, containerColor = Theme.colors.backgroundSecondary) {
        // maxHeight is used as the Column's minimum height. The weighted spacers then share the
        // free screen height, and taller content still scrolls.
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier= Modifier.fillMaxSize()
                .verticalScroll(rememberScrollState())
                .heightIn(min = maxHeight)
                .padding(it)
                .padding(bottom = bottomContentPadding),
            verticalArrangement = Arrangement.Top
        ) {
            // This spacer and the one below have equal weight, so the top content sits centred in
            // the free space above the buttons.
            Spacer(modifier = Modifier.weight(1f))
            Box(modifier = Modifier.align(Alignment.CenterHorizontally)) {
                loginButtonsTopContent()
            }
            Spacer(modifier = Modifier.weight(1f))
            // Fades between the single-button list and the full list when onlyShowCurrentLogin
            // flips.
            Crossfade(
                targetState = uiState.onlyShowCurrentLogin,
                modifier = Modifier.align(Alignment.CenterHorizontally),
                animationSpec = tween(),
            ) { onlyShowCurrentLogin ->
                // Current login type first
                val allLoginTypes = remember {
                    // Sorting by a Boolean puts false before true, and the sort is stable. If the
                    // current type is Email, only Email has the key false, so it moves to the
                    // front and the other entries keep their enum order.
                    LoginType.entries.sortedBy { it != uiState.currentLoginType }
                }

                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    for (type in allLoginTypes) {
                        // In the reduced mode only the button for the current login type is drawn.
                        if (!onlyShowCurrentLogin || type == uiState.currentLoginType) {
                            // The keys include the whole uiState, so the tap lambda is rebuilt
                            // whenever any field of the state changes.
                            val onTap = remember(type, activity, onSharedUiEvent, onEmailLoginTap, controller, uiState) {
                                {
                                    when (type) {
                                        LoginType.Google -> {
                                            // SignInRequest.Google needs an Activity, so with no
                                            // Activity the tap is ignored.
                                            if (activity != null) {
                                                onSharedUiEvent(
                                                    SharedLoginUiEvent.PerformSignIn(
                                                        SignInRequest.Google(activity)
                                                    )
                                                )
                                            }
                                        }
                                        LoginType.Email -> {
                                            // A callback from the caller takes priority over the
                                            // built-in navigation.
                                            if (onEmailLoginTap != null) {
                                                onEmailLoginTap()
                                            } else {
                                                val navSource = uiState.navSource
                                                // Re-authentication carries a username, so it opens
                                                // LoginScreen with that user. Every other nav source
                                                // opens the generic EmailLoginScreen.
                                                if (navSource is LoginNavSource.ReAuthenticate) {
                                                    controller.navigate(LoginScreen(navSource.username))
                                                } else {
                                                    controller.navigate(EmailLoginScreen)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            LoginButton(
                                type = type,
                                onClick = onTap,
                                modifier = Modifier.width(dimensionResource(R.dimen.form_width))
                            )
                        }
                    }

                    // The "other options" button appears only in the reduced mode. Tapping it
                    // sends ShowAllLoginTypes to LoginButtonsViewModel.
                    if (onlyShowCurrentLogin) {
                        val otherOptionsText = stringResource(R.string.login_other_options)
                        val onOtherOptionsTap = remember(onUiEvent) {
                            {
                                onUiEvent(LoginButtonsUiEvent.ShowAllLoginTypes)
                            }
                        }
                        ActionButton(
                            onClick = onOtherOptionsTap,
                            text = otherOptionsText,
                            modifier = Modifier.width(dimensionResource(R.dimen.form_width)),
                            containerColor = Color.White,
                            contentColor = Color.Black,
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(15.dp))

            val info = stringResource(R.string.register_info)
            val privacyText = stringResource(R.string.register_info_privacy)
            // Every literal "%s" is replaced with the privacy label. For example, "Read our %s."
            // with "privacy policy" becomes "Read our privacy policy.". The hyperlink below uses
            // the same privacyText as its label.
            val combinedText = info.replace("%s", privacyText)

            // Create a list of hyperlinks using the Hyperlink data class
            val hyperlinks = listOf(
                Hyperlink(
                    label = privacyText,
                    url = LocalViewUtil.current.privacyUrl()
                )
            )

            // Build the annotated text with the privacy link
            val annotatedLink = rememberAnnotatedStringWith(
                combinedText,
                hyperlinks
            )

            // Pass the 'annotatedLink' directly to the Text composable
            Text(
                text = annotatedLink,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .width(dimensionResource(R.dimen.form_width))
                    .padding(10.dp),
                color = Theme.colors.textSecondary,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )

            // Only the alpha animates, so the indicator always keeps its 24dp slot and the layout
            // does not shift when loading starts or stops.
            val progressAlpha by animateFloatAsState(
                targetValue = if (showLoadingIndicator) 1f else 0f,
                animationSpec = tween(),
            )

            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .alpha(progressAlpha)
                    .size(24.dp),
            )

            Spacer(modifier = Modifier.height(20.dp))
        }
        }
    }
}

/**
 * Decorative default illustration with a fixed width of 300dp. contentDescription is null, so
 * accessibility services skip it.
 */
@Composable
private fun DefaultImageContent(modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(R.drawable.cloud_sync_illu),
        contentDescription = null,
        modifier = modifier.width(300.dp)
    )
}

@Preview
@Composable
fun LoginButtonsScreenPreview() {
    // ZentalinScreen is needed so that Theme and the other composition locals used here resolve
    // in the preview.
    ZentalinScreen {
        // Runs with the default LoginNavSource and a fresh NavController, so email taps go to
        // EmailLoginScreen.
        LoginButtonsView(
            navController = rememberNavController(),
            loginButtonsTopContent = { DefaultImageContent() },
        )
    }
}
