/*
 * Renders the sign-in screen in Compose, passing the typed email and password to a LoginViewModel
 * and reacting to its navigation events, loading state and dialog flags. The view model is built
 * from the optional parameters username, password, autoLogin and reauthenticate, and the
 * composable reads its fields and writes its dialog flags back directly. A navigation event either
 * closes the hosting LoginActivity or pops the back stack to the graph's start destination.
 * Sign-in can start from the password field's IME action or the sign-in button, and both clear
 * focus before calling login. The delete-local-data flow chains two dialogs before finishLogin is
 * called with true.
 */
package app.zentalin.ui.cloud.userProfile

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import app.zentalin.R
import app.zentalin.di.getAppModuleInstance
import app.zentalin.ui.launchWhenPlaced
import app.zentalin.ui.bars.HeaderView
import app.zentalin.ui.cloud.LoginActivity
import app.zentalin.ui.cloud.ForgotPasswordScreen
import app.zentalin.ui.dialog.MessageDialog
import app.zentalin.ui.dialog.MessageDialogButton
import app.zentalin.ui.dialog.OkMessageDialog
import app.zentalin.ui.dialog.ZentalinSurface
import app.zentalin.ui.theme.Theme
import app.zentalin.util.nothing

/**
 * All parameters are optional and go only to the view model factory, except reauthenticate, which
 * also decides whether the header has a back button and whether the failure notice is shown.
 */
@Composable
fun LoginView(
    navController: NavController,
    username: String? = null,
    password: String? = null,
    autoLogin: Boolean? = null,
    reauthenticate: Boolean = false
) {

    // get context
    val context = LocalContext.current

    // get the activity for the current composition
    val activity = LocalActivity.current

    // get a reference to the ViewModel associated with this screen
    val vm: LoginViewModel = viewModel {
        // The viewModel initializer runs only when no LoginViewModel exists yet for this owner, so
        // the parameters take effect on the first creation only. Later recompositions with other
        // arguments reuse the existing instance.
        LoginViewModel.Factory(getAppModuleInstance()).create(
            usernameParam = username,
            passwordParam = password,
            autoLoginParam = autoLogin,
            reauthenticateParam = reauthenticate
        )
    }

    // helper for changing focus
    val usernameFocusRequester = remember { FocusRequester() }
    // The focus manager moves focus from the email field to the password field, and it clears
    // focus before each login call.
    val focusManager = LocalFocusManager.current
    // The keyboard controller can be null, so every use below goes through a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current

    // watch nav events
    val navEvent = vm.navEvent.collectAsStateWithLifecycle(initialValue = null)
    // The effect is keyed on the event value, so the block restarts only when a different event
    // arrives. The initial value of null falls through to the else branch and does nothing.
    LaunchedEffect(navEvent.value) {
        when (navEvent.value) {
            // The safe cast skips the call when the current activity is null or is not a
            // LoginActivity.
            LoginViewModel.NavigationEvent.CloseActivity -> {
                // close the login activity
                (activity as? LoginActivity)?.closeView()
            }
            // The keyboard is hidden first, so it does not stay open over the destination.
            LoginViewModel.NavigationEvent.NavigateToProfileView -> {
                keyboardController?.hide()
                // navigate to the ProfileView and clear the back stack
                val startDestination = navController.graph.startDestinationRoute ?: ""
                // With inclusive false, the start destination stays and every entry above it is
                // removed, including this screen.
                navController.popBackStack(startDestination, inclusive = false)
            }
            else -> nothing
        }
    }

    // ZentalinSurface takes the header in topBarContent and the form and dialogs in content.
    ZentalinSurface(
        topBarContent = {
            if (reauthenticate) {
                // There is no back button when reauthenticating
                HeaderView(titleText = stringResource(R.string.sign_in))
            } else {
                // The back action navigates up first and then hides the keyboard.
                HeaderView(
                    titleText = stringResource(R.string.sign_in),
                    backButtonAction = {
                        navController.navigateUp()
                        keyboardController?.hide()
                    }
                )
            }
                                      },
        content = {
            app.zentalin.ui.MeasureUnconstrainedViewWidth(
                viewToMeasure = { Text(stringResource(R.string.Required)) }
            ) { usernameWidth ->
                CenteredTable {
                    // The red failure notice is shown only in the reauthentication case, above the
                    // form.
                    if (reauthenticate) {
                        // notice that the authentication failed
                        Text(text = stringResource(R.string.authentication_failed),
                            modifier = Modifier.padding(bottom = 30.dp),
                            color = Theme.colors.textRed,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                    }
                    // Both fields get labelWidth from measuring the "Required" text unconstrained,
                    // so the email and password labels line up at the same width.
                    TableSection {
                        // username input field
                        AutofillFormInputField(
                            modifier = Modifier
                                .focusRequester(usernameFocusRequester)
                                .launchWhenPlaced {
                                    // focus the View when it is launched,
                                    // but only if the username was not passed into this view
                                    if (vm.username.isEmpty()) {
                                        // The focusRequester modifier sits before launchWhenPlaced
                                        // in the chain, so this requester is the one attached to
                                        // the email field.
                                        usernameFocusRequester.requestFocus()
                                    }
                                },
                            value = vm.username,
                            onValueChange = {
                                vm.updateUsername(it)
                            },
                            labelText = stringResource(R.string.Email),
                            placeholderText = "mail@domain.com",
                            onImeAction = {
                                focusManager.moveFocus(FocusDirection.Down)
                            },
                            autofillType = "emailAddress",
                            keyboardType = (32 or 1),
                            imeAction = 5,
                            labelWidth = usernameWidth
                        )
                        // separator line
                        FormLineView()
                        // password input field
                        AutofillFormInputField(
                            value = vm.password,
                            onValueChange = {
                                vm.updatePassword(it)
                            },
                            labelText = stringResource(R.string.Password),
                            placeholderText = stringResource(R.string.Required),
                            onImeAction = {
                                if (vm.isInputValid()) {
                                    // The IME action submits only when isInputValid() is true,
                                    // which matches the button's isEnabled check. Otherwise
                                    // pressing the key does nothing and focus stays in the field.
                                    focusManager.clearFocus()
                                    vm.login(context)
                                }
                            },
                            autofillType = "password",
                            keyboardType = (1 or 128),
                            imeAction = 6,
                            labelWidth = usernameWidth
                        )
                    }
                    Spacer(modifier = Modifier.height(15.dp))
                    // isEnabled is computed again on each recomposition from vm.isInputValid(),
                    // and isLoading mirrors vm.loading while a request runs.
                    ActionButton(
                        isLoading = vm.loading,
                        isEnabled = vm.isInputValid(),
                        onClick = {
                            focusManager.clearFocus()
                            vm.login(context)
                        },
                        text = stringResource(R.string.sign_in),
                        modifier = Modifier.fillMaxWidth()
                    )
                    // forgot password text, dimmed while pressed
                    val interactionSource = remember { MutableInteractionSource() }
                    // This local press state only changes the text's colour; it is not saved in
                    // the view model and resets when the composable leaves the composition.
                    var isPressed by remember { mutableStateOf(false) }
                    // The key is the remembered interaction source, so the collector starts once
                    // and runs for as long as this part of the composition. Release and Cancel
                    // both reset the flag, so a press that is dragged away does not leave the text
                    // dimmed.
                    LaunchedEffect(interactionSource) {
                        interactionSource.interactions.collect { interaction ->
                            when (interaction) {
                                is PressInteraction.Press -> isPressed = true
                                is PressInteraction.Release, is PressInteraction.Cancel -> isPressed = false
                            }
                        }
                    }
                    // While pressed, the secondary text colour is drawn at half opacity (alpha
                    // 0.5).
                    val forgotPasswordColor = if (isPressed) {
                        Theme.colors.textSecondary.copy(alpha = 0.5f)
                    } else {
                        Theme.colors.textSecondary
                    }
                    // The clickable has indication set to null, so there is no ripple and the
                    // dimming is the only press feedback. A tap passes the current vm.username as
                    // the email argument of ForgotPasswordScreen.
                    Text(
                        text = stringResource(R.string.forgot_password),
                        modifier = Modifier
                            .padding(10.dp)
                            .clickable(interactionSource = interactionSource, indication = null) {
                                // navigate to the forgot password screen
                                navController.navigate(ForgotPasswordScreen(
                                    email = vm.username
                                ))
                            },
                        color = forgotPasswordColor,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center
                    )
                }
            }

            // confirmation before deleting the local data
            MessageDialog(
                vm.showDeleteLocalDataConfirmationMessage,
                null,
                stringResource(R.string.cloud_sync),
                null,
                listOf(
                    MessageDialogButton().apply {
                        text = stringResource(R.string.cloud_delete_local_data)
                        textColor = Theme.colors.textWhite
                        backgroundColor = Theme.colors.buttonDestructive
                        // The destructive button of this second step calls finishLogin with true.
                        // This dialog has no message text and shows only the title.
                        action = { vm.finishLogin(context, true) }
                    },
                    MessageDialogButton().apply {
                        text = stringResource(R.string.Cancel)
                        textColor = Theme.colors.textPrimary
                        backgroundColor = Theme.colors.buttonNegative
                        action = { vm.showDeleteLocalDataConfirmationMessage = false }
                    }
                )
            ) {
                // Dismissing the dialog outside its buttons clears the same flag as Cancel.
                vm.showDeleteLocalDataConfirmationMessage = false
            }

            // offer to delete the local data
            MessageDialog(
                vm.showDeleteLocalDataMessage,
                vm.getDeleteLocalDataMessage(context),
                stringResource(R.string.cloud_delete_local_data),
                null,
                listOf(
                    MessageDialogButton().apply {
                        text = stringResource(R.string.cloud_delete_local_data)
                        textColor = Theme.colors.textWhite
                        backgroundColor = Theme.colors.buttonDestructive
                        // This button clears its own flag and then calls the view model's
                        // showDeleteLocalDataConfirmationMessage(context) function. That function
                        // is separate from the property of the same name that the confirmation
                        // dialog above reads.
                        action = {
                            vm.showDeleteLocalDataMessage = false
                            vm.showDeleteLocalDataConfirmationMessage(context)
                        }
                    },
                    MessageDialogButton().apply {
                        text = stringResource(R.string.Cancel)
                        textColor = Theme.colors.textPrimary
                        backgroundColor = Theme.colors.buttonNegative
                        action = { vm.showDeleteLocalDataMessage = false }
                    }
                )
            ) {
                // Dismissing this dialog clears the same flag its Cancel button clears.
                vm.showDeleteLocalDataMessage = false
            }

            // offer to resend the verification mail
            MessageDialog(
                vm.showResendMessage,
                vm.resendMessage,
                null,
                null,
                listOf(
                    MessageDialogButton().apply {
                        text = stringResource(R.string.Resend)
                        textColor = Theme.colors.textWhite
                        backgroundColor = Theme.colors.buttonPositive
                        // The dialog is hidden before the resend request starts, so it does not
                        // stay open while the mail is sent.
                        action = {
                            vm.showResendMessage = false
                            vm.resendVerificationEmail(context)
                        }
                    },
                    MessageDialogButton().apply {
                        text = stringResource(R.string.Close)
                        textColor = Theme.colors.textPrimary
                        backgroundColor = Theme.colors.buttonNegative
                        action = { vm.showResendMessage = false }
                    }
                )
            ) {
                vm.showResendMessage = false
            }

            OkMessageDialog(vm.isErrorVisible, vm.errorMessage) {
                // Dismissing the error dialog only hides it; errorMessage is left unchanged.
                vm.isErrorVisible = false
            }

            OkMessageDialog(
                vm.isPasswordResetSuccessMessageVisible,
                context.getString(R.string.passwort_reset_success_message),
                context.getString(R.string.message_mail_title),
                R.drawable.message_mail
            ) {
                // These two notices get their text through context.getString rather than
                // stringResource, and they share the same mail title and icon.
                vm.isPasswordResetSuccessMessageVisible = false
            }

            OkMessageDialog(
                vm.isConfirmationMailMessageVisible,
                context.getString(R.string.confirmation_mail_message),
                context.getString(R.string.message_mail_title),
                R.drawable.message_mail
            ) {
                // Dismissing the confirmation-mail notice only clears its visibility flag.
                vm.isConfirmationMailMessageVisible = false
            }
        }
    )
}
