/*
 * Renders the email-and-password sign-in form and starts an email sign-in from three places: the
 * password field's Done key, the sign-in button and an email-verified notification. Field text and
 * its validity come from a LoginViewModel seeded with optional initial credentials. Loading state,
 * dialogs, navigation events and the sign-in call itself belong to a SharedLoginViewModel. Its
 * navigation events go to SharedLoginNavigation along with the NavController, and dialog events
 * flow back through handleUiEvent. Every sign-in path checks isInputValid first and sends the
 * current username and password as SignInRequest.Email.
 */
package app.zentalin.cloud.ui.userProfile

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController

import app.zentalin.R
import app.zentalin.cloud.domain.SignInRequest
import app.zentalin.cloud.ui.ForgotPasswordScreen
import app.zentalin.cloud.ui.shared.LoginFlowDialogs
import app.zentalin.cloud.ui.shared.SharedLoginNavigation
import app.zentalin.cloud.ui.shared.SharedLoginViewModel
import app.zentalin.common.domain.notificationcenter.NotificationMessage
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.compose.MeasureUnconstrainedViewWidth
import app.zentalin.common.ui.compose.launchWhenPlaced
import app.zentalin.common.ui.dialog.ZentalinSurface
import app.zentalin.common.ui.theme.Theme
import app.zentalin.main.di.appModuleInstance
import app.zentalin.main.di.LocalAppModule

import kotlinx.coroutines.delay

/**
 * username and password only seed the LoginViewModel when it is first created, and showMailMessage
 * and navSource reach the SharedLoginViewModel the same way.
 */
@Composable
fun LoginView(
    navController: NavController,
    username: String? = null,
    password: String? = null,
    showMailMessage: Boolean? = null,
    navSource: LoginNavSource = LoginNavSource.Default,
) {
    val appModule = LocalAppModule.current

    // Keyed on username and password, so a new factory is built when they change. viewModel()
    // calls a factory only when no LoginViewModel of this type is stored yet, so an existing one
    // keeps its field contents and ignores the new initial values.
    val viewModelFactory = remember(username, password) {
        viewModelFactory {
            initializer {
                LoginViewModel.Factory(appModuleInstance).create(
                    usernameInitial = username,
                    passwordInitial = password,
                )
            }
        }
    }
    val loginViewModel: LoginViewModel = viewModel(factory = viewModelFactory)

    // Keyed on navSource and showMailMessage; the same reuse rule as for the login factory applies
    // once a SharedLoginViewModel exists.
    val sharedViewModelFactory = remember(navSource, showMailMessage) {
        viewModelFactory {
            initializer {
                SharedLoginViewModel.Factory(appModuleInstance).create(
                    navSource = navSource,
                    showConfirmationMailMessage = showMailMessage,
                )
            }
        }
    }
    // This second ViewModel has its own factory and owns the sign-in call, loading state and
    // navigation events, apart from the field text held in loginViewModel.
    val sharedViewModel: SharedLoginViewModel = viewModel(factory = sharedViewModelFactory)

    // uiState drives the button spinner, the back-press block and LoginFlowDialogs; navEvent is
    // null until the shared model emits one.
    val uiState by sharedViewModel.uiState.collectAsStateWithLifecycle()
    val navEvent by sharedViewModel.navEvent.collectAsStateWithLifecycle(initialValue = null)
    SharedLoginNavigation(event = navEvent, controller = navController)

    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current

    // Sign in automatically once the email address has been verified
    val notificationCenter = appModule?.notificationCenter
    // When appModule is null, notificationState and notification are null too, so the effect below
    // returns at once and no automatic sign-in happens.
    val notificationState = notificationCenter?.notifications?.collectAsStateWithLifecycle(initialValue = null)
    val notification = notificationState?.value

    // Restarts on each new notification value and leaves any message other than EmailVerified
    // untouched. An EmailVerified message is marked consumed before the 500 ms wait. If the
    // composable leaves, or another notification arrives during the wait, this run is cancelled
    // and no sign-in follows, although the message is already consumed.
    LaunchedEffect(notification) {
        if (notificationState?.value !is NotificationMessage.EmailVerified) return@LaunchedEffect
        notificationCenter?.consumed(notificationState?.value!!)

        delay(500)
        focusManager.clearFocus()
        // The automatic sign-in is skipped without feedback when the fields are not valid, leaving
        // the form as it is.
        if (loginViewModel.isInputValid()) {
            sharedViewModel.performSignIn(
                SignInRequest.Email(loginViewModel.username, loginViewModel.password),
            )
        }
    }

    // Enabled only while uiState.loading is true, so the empty handler swallows back presses
    // during a sign-in; when loading is false, back navigation works normally.
    BackHandler(uiState.loading) {}

    ZentalinSurface(
        header = {},
    ) {
        // The Password label text is given as the measured content, and the resulting titleWidth
        // becomes labelMinWidth for both fields, so the two labels share one minimum width.
        MeasureUnconstrainedViewWidth({
            Text(text = stringResource(R.string.Password))
        }) { titleWidth ->
            CenteredTable {
                TableSection {
                    FormInputField(
                        value = loginViewModel.username,
                        onValueChange = loginViewModel::updateUsername,
                        label = stringResource(R.string.Email),
                        keyboardOptions = KeyboardOptions(
                            capitalization = KeyboardCapitalization.None,
                            autoCorrectEnabled = false,
                            keyboardType = KeyboardType.Email,
                            imeAction = ImeAction.Next,
                        ),
                        keyboardActions = KeyboardActions(
                            onNext = { focusManager.moveFocus(FocusDirection.Down) },
                        ),
                        placeholder = "mail@domain.com",
                        modifier = Modifier
                            .focusRequester(focusRequester)
                            .semantics { contentType = ContentType.EmailAddress }
                            .launchWhenPlaced {
                                // Focus is requested only when the username is empty, so a form
                                // prefilled with an email does not take focus when placed.
                                if (loginViewModel.username.isEmpty()) {
                                    focusRequester.requestFocus()
                                }
                            },
                        labelMinWidth = titleWidth,
                    )

                    FormLineView()

                    // Done signs in only when the input is valid. Otherwise the key does nothing
                    // and focus stays in the field, unlike the button, which clears focus before
                    // it checks.
                    FormInputField(
                        value = loginViewModel.password,
                        onValueChange = loginViewModel::updatePassword,
                        label = stringResource(R.string.Password),
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(
                            capitalization = KeyboardCapitalization.None,
                            autoCorrectEnabled = false,
                            keyboardType = KeyboardType.Password,
                            imeAction = ImeAction.Done,
                        ),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                if (loginViewModel.isInputValid()) {
                                    focusManager.clearFocus()
                                    sharedViewModel.performSignIn(
                                        SignInRequest.Email(loginViewModel.username, loginViewModel.password),
                                    )
                                }
                            },
                        ),
                        placeholder = stringResource(R.string.Required),
                        modifier = Modifier.semantics { contentType = ContentType.Password },
                        labelMinWidth = titleWidth,
                    )
                }

                Spacer(modifier = Modifier.height(15.dp))

                // enabled already reflects isInputValid, but onClick checks again before building
                // the request from the current field values.
                ActionButton(
                    isLoading = uiState.loading,
                    enabled = loginViewModel.isInputValid(),
                    onClick = {
                        focusManager.clearFocus()
                        if (loginViewModel.isInputValid()) {
                            sharedViewModel.performSignIn(
                                SignInRequest.Email(loginViewModel.username, loginViewModel.password),
                            )
                        }
                    },
                    text = stringResource(R.string.sign_in),
                    modifier = Modifier.fillMaxWidth(),
                )

                // The text uses indication = null, so pressed feedback is tracked by hand: Press
                // sets isPressed, and Release or Cancel clears it. The collector runs for as long
                // as this remembered interactionSource stays in composition.
                val interactionSource = remember { MutableInteractionSource() }
                var isPressed by remember { mutableStateOf(false) }
                LaunchedEffect(interactionSource) {
                    interactionSource.interactions.collect { interaction ->
                        when (interaction) {
                            is PressInteraction.Press -> isPressed = true
                            is PressInteraction.Release, is PressInteraction.Cancel -> isPressed = false
                        }
                    }
                }
                // While pressed, the colour is textSecondary with its alpha set to 0.5, whatever
                // alpha textSecondary has itself.
                val color = if (isPressed) Theme.colors.textSecondary.copy(alpha = 0.5f) else Theme.colors.textSecondary

                Text(
                    text = stringResource(R.string.forgot_password),
                    modifier = Modifier
                        .padding(10.dp)
                        .clickable(interactionSource = interactionSource, indication = null) { navController.navigate(ForgotPasswordScreen(loginViewModel.username)) },
                    color = color,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                )
            }
        }

        // Drawn inside the surface after the form, so the dialogs read the same uiState, and their
        // events return to sharedViewModel.handleUiEvent.
        LoginFlowDialogs(
            state = uiState,
            onEvent = sharedViewModel::handleUiEvent,
        )
    }
}
