/*
 * Composable screen for creating an account: four form fields read from and write to a
 * CreateAccountViewModel, which holds all screen state, and the screen renders whatever that state
 * currently says. The label texts are measured first so that every input row lines up at the same
 * width. Submission starts either from the password field's Done action or from the button, and
 * both are gated by the same isInputValid check before createAccount runs. After that, the view
 * model's flags drive what happens next: an automatic forward to LoginScreen, a sign-in dialog, or
 * an error dialog, and each path resets its flag so it acts once.
 */
package app.zentalin.ui.cloud.userProfile

import android.view.inputmethod.EditorInfo
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import app.zentalin.R
import app.zentalin.ui.MeasureUnconstrainedViewWidth
import app.zentalin.ui.launchWhenPlaced
import app.zentalin.ui.bars.HeaderView
import app.zentalin.ui.cloud.LoginScreen
import app.zentalin.ui.dialog.MessageDialog
import app.zentalin.ui.dialog.MessageDialogButton
import app.zentalin.ui.dialog.OkMessageDialog
import app.zentalin.ui.dialog.ZentalinSurface
import app.zentalin.ui.theme.Theme

/**
 * The measured-labels lambda is passed inside the parentheses because a second trailing lambda
 * receives the measured width, and this suppression silences the lint hint to move it out.
 */
@Suppress("MoveLambdaOutsideParentheses")
@Composable
fun CreateAccountView(navController: NavController) {
    val context = LocalContext.current
    // The factory lambda runs only when no instance exists yet for this owner, so the typed values
    // and flags survive recomposition.
    val viewModel = viewModel { CreateAccountViewModel() }
    // Remembered so the same requester stays attached to the first-name field across
    // recompositions.
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    // The controller can be null when no software keyboard is available, which is why the back
    // action calls it with a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current

    // page layouting

    ZentalinSurface(
        header = {
            val title = stringResource(R.string.create_account)
            HeaderView(title = title) {
                // Hides the keyboard before leaving the screen so it is not left open over the
                // previous destination.
                keyboardController?.hide()
                navController.navigateUp()
            }
        },

        content = {

            // find common width

            MeasureUnconstrainedViewWidth({
                // These labels are only measured, not shown; the widest one determines
                // labelsWidth, which every field below receives so their inputs start at the same
                // offset.
                FormLineLabelView(text = stringResource(R.string.first_name))
                FormLineLabelView(text = stringResource(R.string.last_name))
                FormLineLabelView(text = stringResource(R.string.Email))
                FormLineLabelView(text = stringResource(R.string.Password))
            }) { labelsWidth ->
                CenteredTable {
                    TableSection {
                        FormInputField(
                            text = viewModel.firstName,
                            onValueChange = {
                                viewModel.updateFirstName(input = it)
                            },
                            label = stringResource(R.string.first_name),
                            keyboardOptions = KeyboardOptions(
                                autoCorrectEnabled = true,
                                keyboardType = KeyboardType.Text,
                                imeAction = ImeAction.Next
                            ),
                            hint = stringResource(R.string.FirstNameHint),
                            modifier = Modifier
                                .focusRequester(focusRequester)
                                .launchWhenPlaced {
                                    // The focus request runs only after the field is placed, so
                                    // the requester is already attached through the modifier above
                                    // and the first name gets focus when the screen opens.
                                    focusRequester.requestFocus()
                                },
                            labelsWidth = labelsWidth
                        )
                        FormLineView()
                        // Unlike the autofill fields, this one passes no onImeAction and relies
                        // only on the ImeAction.Next set in its KeyboardOptions.
                        FormInputField(
                            text = viewModel.lastName,
                            onValueChange = {
                                viewModel.updateLastName(input = it)
                            },
                            label = stringResource(R.string.last_name),
                            keyboardOptions = KeyboardOptions(
                                autoCorrectEnabled = true,
                                keyboardType = KeyboardType.Text,
                                imeAction = ImeAction.Next
                            ),
                            hint = stringResource(R.string.LastNameHint),
                            labelsWidth = labelsWidth
                        )
                        FormLineView()
                        // The autofill variant takes platform EditorInfo action codes and raw
                        // integer keyboard types instead of Compose's KeyboardOptions, and its
                        // Next action explicitly moves focus down to the password field.
                        AutofillFormInputField(
                            text = viewModel.username,
                            onValueChange = {
                                viewModel.updateUsername(input = it)
                            },
                            label = stringResource(R.string.Email),
                            hint = "mail@domain.com",
                            onImeAction = {
                                focusManager.moveFocus(FocusDirection.Down)
                            },
                            autofillType = "emailAddress",
                            keyboardType = 1 + 0x00000020,
                            imeAction = EditorInfo.IME_ACTION_NEXT,
                            labelsWidth = labelsWidth
                        )
                        FormLineView()
                        // The Done action here submits the form, but only when isInputValid
                        // passes; with invalid input, pressing Done does nothing.
                        AutofillFormInputField(
                            text = viewModel.password,
                            onValueChange = {
                                viewModel.updatePassword(input = it)
                            },
                            label = stringResource(R.string.Password),
                            hint = stringResource(R.string.Required),
                            onImeAction = {
                                if (viewModel.isInputValid()) {
                                    // Focus is dropped before the request starts, matching what
                                    // the button's onClick does.
                                    focusManager.clearFocus()
                                    viewModel.createAccount(context)
                                }
                            },
                            autofillType = "password",
                            keyboardType = 1 + 0x00000080,
                            imeAction = EditorInfo.IME_ACTION_DONE,
                            labelsWidth = labelsWidth
                        )
                    }
                    Spacer(modifier = Modifier.height(15.dp))
                    // The enabled state uses the same isInputValid check as the password Done
                    // action, so both ways of submitting share one rule, and loading is shown
                    // while the view model reports a request in progress.
                    ActionButton(
                        loading = viewModel.loading,
                        enabled = viewModel.isInputValid(),
                        onClick = {
                            focusManager.clearFocus()
                            viewModel.createAccount(context)
                        },
                        label = stringResource(R.string.create_account)
                    )
                }
            }
            
            // account successfully created
            // forward user to login
            
            if (viewModel.forwardToLogin) {
                // This check runs during composition and passes the typed credentials along with
                // accountCreated = true, so the login screen receives them already filled in.
                navController.navigate(LoginScreen(
                    username = viewModel.username,
                    password = viewModel.password,
                    accountCreated = true
                ))
                // The flag is reset right after navigating so later recompositions do not navigate
                // again; a single true value from createAccount therefore leads to exactly one
                // navigation.
                viewModel.forwardToLogin = false
            }
            
            // navigation dialog after account creation
            
            MessageDialog(
                isVisible = viewModel.isLoginMessageVisible,
                title = viewModel.loginMessage,
                null,
                null,
                buttons = listOf(
                    MessageDialogButton().apply {
                        // Signing in from the dialog also carries the typed credentials to
                        // LoginScreen, but with accountCreated = false, unlike the automatic
                        // forward above.
                        text = stringResource(R.string.sign_in)
                        textColor = Theme.colors.textWhite
                        backgroundColor = Theme.colors.buttonPositive
                        action = {
                            navController.navigate(LoginScreen(
                                username = viewModel.username,
                                password = viewModel.password,
                                accountCreated = false
                            ))
                            viewModel.isLoginMessageVisible = false // close dialog
                        }
                    },
                    MessageDialogButton().apply {
                        // Close only hides the dialog and keeps the user on the form, with the
                        // same effect as onDismiss.
                        text = stringResource(R.string.Close)
                        textColor = Theme.colors.textPrimary
                        backgroundColor = Theme.colors.buttonNegative
                        action = {
                            viewModel.isLoginMessageVisible = false
                        }
                    }
                ),
                onDismiss = {
                    viewModel.isLoginMessageVisible = false
                }
            )
            
            // error dialog
            
            OkMessageDialog(
                isVisible = viewModel.isErrorVisible,
                title = viewModel.errorMessage,
                onDismiss = {
                    viewModel.isErrorVisible = false
                }
            )
        }
    )
}
