/*
 * Renders the account sign-up form and turns the outcome of the sign-up request into navigation or
 * dialogs. Every field's text, the loading and validity state, and each dialog flag live in
 * CreateAccountViewModel. The composable reads them on each recomposition and writes back through
 * update calls or by resetting flags. Both the keyboard Done action and the button clear focus and
 * then call createAccount. The result then arrives through forwardToLogin, isLoginMessageVisible
 * or isErrorVisible, and each is set back to false once it has been handled.
 */
package app.zentalin.cloud.ui.userProfile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import app.zentalin.R
import app.zentalin.cloud.ui.LoginScreen
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.compose.MeasureUnconstrainedViewWidth
import app.zentalin.common.ui.compose.launchWhenPlaced
import app.zentalin.common.ui.dialog.MessageDialog
import app.zentalin.common.ui.dialog.MessageDialogButton
import app.zentalin.common.ui.dialog.OkMessageDialog
import app.zentalin.common.ui.dialog.ZentalinSurface
import app.zentalin.common.ui.theme.ZentalinTheme
import app.zentalin.common.ui.theme.Theme
import app.zentalin.main.di.appModuleInstance

/**
 * The controller is used only to navigate to LoginScreen, carrying the entered username and
 * password.
 */
@Composable
fun CreateAccountView(controller: NavController) {
    // The context is read here, during composition, because the click and keyboard lambdas run
    // later, where LocalContext.current cannot be read.
    val context = LocalContext.current
    // viewModel() returns the instance already stored for this owner, so the initializer that
    // builds it from appModuleInstance runs only when none exists yet.
    val viewModel = viewModel<CreateAccountViewModel>(
        factory = viewModelFactory {
            initializer { CreateAccountViewModel.Factory(appModuleInstance).create() }
        }
    )

    // remember keeps one FocusRequester across recompositions, so the focusRequester modifier and
    // the requestFocus call below refer to the same object.
    val firstNameFocusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current

    ZentalinSurface(
        header = { Text(stringResource(R.string.create_account)) }
    ) {
        // Get total width of this view
        MeasureUnconstrainedViewWidth({
            // This Column holds the same four label strings the fields use, and a Column is as
            // wide as its widest child. The width handed back as viewWidthDp goes to every field
            // as labelMinWidth, so the inputs line up. A new field's label must be added here as
            // well.
            Column {
                Text(stringResource(R.string.first_name))
                Text(stringResource(R.string.last_name))
                Text(stringResource(R.string.Email))
                Text(stringResource(R.string.Password))
            }
        }) { viewWidthDp ->
            // Table
            CenteredTable {
                // The first-name field requests focus as soon as it is placed, so the form opens
                // with that field active.
                TableSection {

                    // First name
                    FormInputField(
                        value = viewModel.firstName,
                        onValueChange = { viewModel.updateFirstName(it) },
                        label = stringResource(R.string.first_name),
                        keyboardOptions =
                            KeyboardOptions(
                                autoCorrectEnabled = true,
                                keyboardType = KeyboardType.Text,
                                imeAction = ImeAction.Next
                            ),
                        placeholder = stringResource(R.string.FirstNameHint),
                        modifier = Modifier
                            .focusRequester(firstNameFocusRequester)
                            .launchWhenPlaced { firstNameFocusRequester.requestFocus() },
                        labelMinWidth = viewWidthDp
                    )
                    // FormLineView separates consecutive fields inside the section.
                    FormLineView()
                    // Last name
                    FormInputField(
                        value = viewModel.lastName,
                        onValueChange = { viewModel.updateLastName(it) },
                        label = stringResource(R.string.last_name),
                        keyboardOptions =
                            KeyboardOptions(
                                autoCorrectEnabled = true,
                                keyboardType = KeyboardType.Text,
                                imeAction = ImeAction.Next
                            ),
                        placeholder = stringResource(R.string.LastNameHint),
                        labelMinWidth = viewWidthDp
                    )
                    FormLineView()

                    // Email
                    FormInputField(
                        value = viewModel.username,
                        onValueChange = { viewModel.updateUsername(it) },
                        label = stringResource(id = R.string.Email),
                        keyboardOptions =
                        KeyboardOptions(
                            autoCorrectEnabled = false,
                            keyboardType = KeyboardType.Email,
                            imeAction = ImeAction.Next
                        ),
                        keyboardActions =
                        KeyboardActions(
                            onNext = { focusManager.moveFocus(FocusDirection.Down) }
                        ),
                        modifier = Modifier.semantics {
                            // Marks the field as an email address for autofill services, alongside
                            // the Email keyboard and disabled autocorrect.
                            contentType = ContentType.EmailAddress
                        },
                        placeholder = "mail@domain.com",
                        labelMinWidth = viewWidthDp
                    )
                    FormLineView()

                    // Password
                    FormInputField(
                        value = viewModel.password,
                        onValueChange = { viewModel.updatePassword(it) },
                        label = stringResource(id = R.string.Password),
                        keyboardOptions =
                        KeyboardOptions(
                            autoCorrectEnabled = false,
                            keyboardType = KeyboardType.Password,
                            imeAction = ImeAction.Done
                        ),
                        keyboardActions =
                        KeyboardActions(
                            onDone = {
                                // Interact with done button in keyboard
                                if (viewModel.isInputValid()) {
                                    // Done does nothing while isInputValid() is false, which
                                    // matches the button's enabled state. Clearing focus first
                                    // takes the cursor out of the password field before the
                                    // request starts.
                                    focusManager.clearFocus()
                                    // The call returns nothing used here; its outcome comes back
                                    // through the view model flags read further down.
                                    viewModel.createAccount(context)
                                }
                            }
                        ),
                        modifier = Modifier.semantics {
                            // NewPassword tells autofill that this is a password being created
                            // rather than an existing one to fill.
                            contentType = ContentType.NewPassword
                        },
                        visualTransformation = PasswordVisualTransformation(),
                        placeholder = stringResource(id = R.string.Required),
                        labelMinWidth = viewWidthDp
                    )
                }

                // Fixed 15 dp gap between the field table and the action button.
                Spacer(Modifier.height(15.dp))

                // Both enabled and isLoading are re-evaluated from the view model each time this
                // content recomposes.
                ActionButton(
                    text = stringResource(R.string.create_account),
                    isLoading = viewModel.loading,
                    enabled = viewModel.isInputValid(),
                    onClick = {
                        focusManager.clearFocus()
                        viewModel.createAccount(context)
                    }
                )
            }
        }

        // Navigate to login screen
        if (viewModel.forwardToLogin) {
            // Navigation runs directly during composition, so the flag is cleared right after.
            // Otherwise the next recomposition would navigate again. This path passes true as the
            // third LoginScreen argument, while the dialog's sign-in button passes false.
            controller.navigate(LoginScreen(viewModel.username, viewModel.password, true))
            // Reset
            viewModel.forwardToLogin = false
        }

        // Success Message
        MessageDialog(
            visible = viewModel.isLoginMessageVisible,
            title = viewModel.loginMessage,
            null,
            null,
            buttons = listOf(
                MessageDialogButton().also {
                    // The sign-in button uses white text on the positive button color.
                    it.text = stringResource(R.string.sign_in)
                    it.textColor = Theme.colors.textWhite
                    it.backgroundColor = Theme.colors.buttonPositive
                    // Navigates before hiding the dialog, using the same username and password
                    // still held in the view model.
                    it.action = {
                        // Forward to login screen
                        controller.navigate(LoginScreen(viewModel.username, viewModel.password, false))
                        viewModel.isLoginMessageVisible = false
                    }
                },
                MessageDialogButton().also {
                    // The close button is styled in primary text on gray, so it reads as the
                    // secondary choice.
                    it.text = stringResource(R.string.Close)
                    it.textColor = Theme.colors.textPrimary
                    it.backgroundColor = Theme.colors.buttonGray
                    // Close and onDismiss only hide the dialog and leave the entered values in
                    // place. The error dialog below likewise clears isErrorVisible on OK.
                    it.action = {
                        viewModel.isLoginMessageVisible = false
                    }
                }
            ),
            onDismiss = {
                viewModel.isLoginMessageVisible = false
            }
        )

        // Error message
        OkMessageDialog(
            visible = viewModel.isErrorVisible,
            title = viewModel.errorMessage,
            onOk = {
                viewModel.isErrorVisible = false
            }
        )
    }
}

/**
 * The preview renders ZentalinTheme with an empty content block, so none of the form appears in
 * it.
 */
@Preview
@Composable
fun CreateAccountScreenPreview() {
    ZentalinTheme {
    }
}
