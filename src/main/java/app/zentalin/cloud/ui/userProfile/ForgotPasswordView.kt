/*
 * Shows the password-reset request screen: one email field bound to the view model's username, a
 * Send button, an explanatory note and two message dialogs. The Send button and the keyboard's
 * Done action both clear focus and call forgotPassword with the current context, but only while
 * the view model reports valid input. The view model's loading, success and error flags drive the
 * button spinner and the dialogs, and dismissing the success dialog leaves the screen with
 * navigateUp.
 */
package app.zentalin.cloud.ui.userProfile

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController

import app.zentalin.R
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.compose.MeasureUnconstrainedViewWidth
import app.zentalin.common.ui.compose.launchWhenPlaced
import app.zentalin.common.ui.dialog.OkMessageDialog
import app.zentalin.common.ui.dialog.ZentalinSurface
import app.zentalin.common.ui.theme.ZentalinTheme
import app.zentalin.common.ui.theme.Theme
import app.zentalin.main.di.appModuleInstance

@Composable
fun ForgotPasswordView(
    controller: NavController,
    initialUsername: String?
) {
    val context = LocalContext.current
    // The initializer lambda runs only when the current ViewModelStoreOwner holds no instance yet,
    // so the factory is not re-invoked on recomposition and the typed username survives it.
    val viewModel: ForgotPasswordViewModel = viewModel { ForgotPasswordViewModel.Factory(appModuleInstance).create() }

    // remember keeps one FocusRequester across recompositions; it must be the same object that is
    // attached to the field through the focusRequester modifier below, or requestFocus has nothing
    // to target.
    val usernameFocusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current

    ZentalinSurface(
        header = {
            Text(text = stringResource(R.string.forgot_password))
        }
    ) {
        // The Email label is measured without constraints and its width is handed to the field as
        // titleWidth, so the title column fits the label text.
        MeasureUnconstrainedViewWidth({ Text(stringResource(R.string.Email)) }) { labelWidth ->
            CenteredTable {
                TableSection {
                    FormInputField(
                        value = viewModel.username,
                        onValueChange = viewModel::updateUsername,
                        label = stringResource(R.string.Email),
                        keyboardOptions = KeyboardOptions(
                            autoCorrectEnabled = false,
                            keyboardType = KeyboardType.Email,
                            imeAction = ImeAction.Done
                        ),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                if (viewModel.isInputValid()) {
                                    // Same guard as the Send button's enabled flag, so the
                                    // keyboard's Done action cannot start a request for input the
                                    // button would reject.
                                    focusManager.clearFocus()
                                    viewModel.forgotPassword(context)
                                }
                            }
                        ),
                        placeholder = "mail@domain.com",
                        modifier = Modifier.focusRequester(usernameFocusRequester)
                            .launchWhenPlaced {
                                // Prefill a given username, otherwise focus the empty field
                                if(!initialUsername.isNullOrBlank()){
                                    // Goes through updateUsername, the same path as typing, so
                                    // validity is computed for the prefilled value; a null or
                                    // blank initialUsername leaves the field empty and moves focus
                                    // there instead.
                                    viewModel.updateUsername(initialUsername)
                                } else {
                                    usernameFocusRequester.requestFocus()
                                }
                            },
                        labelMinWidth = labelWidth)
                }
                Spacer(Modifier.height(20.dp))
                // enabled follows isInputValid and loading follows viewModel.loading, so the
                // button reflects the view model's state without any local state here.
                ActionButton(
                    text = stringResource(R.string.Send),
                    enabled = viewModel.isInputValid(),
                    isLoading = viewModel.loading,
                    onClick = {
                        focusManager.clearFocus()
                        viewModel.forgotPassword(context)
                    }
                )
                Text(
                    text = stringResource(R.string.forgot_password_message),
                    modifier = Modifier.padding(10.dp),
                    textAlign = TextAlign.Center,
                    color = Theme.colors.textSecondary,
                    fontSize = 14.sp,
                    onTextLayout = {},
                )
            }
        }

        // On dismiss the flag is reset before navigateUp, so the dialog is hidden rather than left
        // visible while the screen is popped.
        OkMessageDialog(
            visible = viewModel.isSuccessVisible,
            message = context.getString(R.string.passwort_reset_success_message),
            title = context.getString(R.string.message_mail_title),
            iconRes = R.drawable.message_mail,
            onOk = {
                viewModel.isSuccessVisible = false
                controller.navigateUp()
            }
        )

        // Dismissing the error dialog only hides it; the user stays on the screen with the entered
        // email and can send again.
        OkMessageDialog(
            visible = viewModel.isErrorVisible,
            title = stringResource(R.string.oops),
            message = viewModel.errorMessage,
            onOk = {
                viewModel.isErrorVisible = false
            }
        )
    }
}

@Composable
@Preview
fun ForgotPasswordScreenPreview() {
    ZentalinTheme {
        // Passing null as the username takes the focus branch rather than the prefill; the view
        // model is still built from appModuleInstance.
        ForgotPasswordView(rememberNavController(), null)
    }
}
