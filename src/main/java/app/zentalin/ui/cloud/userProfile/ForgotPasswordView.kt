/*
 * Shows a screen where the user enters an email address and asks for a password reset.
 * ForgotPasswordViewModel holds the screen's state and does the request. The text field writes
 * through updateUsername. The Send button and the keyboard Done action both clear focus and then
 * call forgotPassword. The model's loading, isSuccessVisible, isErrorVisible and errorMessage
 * values drive the button's loading state and the two dialogs.
 */
package app.zentalin.ui.cloud.userProfile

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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import app.zentalin.R
import app.zentalin.ui.MeasureUnconstrainedViewWidth
import app.zentalin.ui.launchWhenPlaced
import app.zentalin.ui.bars.HeaderView
import app.zentalin.ui.dialog.OkMessageDialog
import app.zentalin.ui.dialog.ZentalinSurface
import app.zentalin.ui.theme.Theme

@Composable
fun ForgotPasswordView(
    navController: NavController,
    usernameInitial: String?,
) {
    val context = LocalContext.current
    // The initializer lambda runs only when the store owner has no instance yet, so the same model
    // and its typed text survive recomposition.
    val model = viewModel { ForgotPasswordViewModel() }

    // Remembered so that the focusRequester modifier and the launchWhenPlaced block always refer
    // to one and the same requester across recompositions.
    val emailFocus = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current

    ZentalinSurface(
        topBar = {
            HeaderView(
                title = stringResource(R.string.forgot_password),
                onBackClick = { navController.navigateUp() },
            )
        },
    ) {

        // The width measured from ProfileLabelsAndFieldsWidthInitialMeasurement is handed to the
        // content as labelCellWidth, which becomes the field's labelWidth below.
        MeasureUnconstrainedViewWidth(viewToMeasure = {
            ProfileLabelsAndFieldsWidthInitialMeasurement()
        }) { labelCellWidth ->
            CenteredTable {
                TableSection {

                    FormInputField(
                        value = model.username,
                        onValueChange = {
                            model.updateUsername(it)
                        },
                        label = stringResource(R.string.Email),
                        keyboardOptions = KeyboardOptions(
                            autoCorrectEnabled = false,
                            keyboardType = KeyboardType.Email,
                            imeAction = ImeAction.Done,
                        ),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                if (model.isInputValid()) {
                                    // The keyboard action is not disabled the way the Send button
                                    // is, so the isInputValid check above is what keeps an invalid
                                    // address from being sent this way.
                                    focusManager.clearFocus()
                                    model.forgotPassword(context)
                                }
                            }
                        ),
                        placeholder = "mail@domain.com",
                        modifier = Modifier
                            .focusRequester(emailFocus)
                            .launchWhenPlaced {
                                // Either use the username passed in or
                                // give focus to the username text field.
                                if (!usernameInitial.isNullOrBlank()) {
                                    // A null, empty or whitespace-only usernameInitial falls
                                    // through to the focus branch, so the field is prefilled only
                                    // with a real value.
                                    model.updateUsername(usernameInitial)
                                } else {
                                    // Requested inside launchWhenPlaced because a FocusRequester
                                    // must be attached to a placed node before requestFocus can
                                    // succeed.
                                    emailFocus.requestFocus()
                                }
                            },
                        labelWidth = labelCellWidth,
                    )
                }
                Spacer(modifier = Modifier.height(15.dp))
                ActionButton(
                    loading = model.loading,
                    enabled = model.isInputValid(),
                    onClick = {
                        focusManager.clearFocus()
                        model.forgotPassword(context)
                    },
                    label = stringResource(R.string.Send),
                )
                Text(
                    stringResource(R.string.forgot_password_message),
                    modifier = Modifier.padding(10.dp),
                    color = Theme.colors.textSecondary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                    onTextLayout = {},
                )
            }
        }
        // The flag is cleared before navigateUp, so the dialog does not show again if this screen
        // is recomposed while the navigation is happening.
        OkMessageDialog(
            isDialogVisible = model.isSuccessVisible,
            message = context.getString(R.string.passwort_reset_success_message),
            headerTitle = context.getString(R.string.message_mail_title),
            headerResId = R.drawable.message_mail,
            onClick = {
                model.isSuccessVisible = false
                navController.navigateUp()
            },
        )
        // Dismissing the error only hides the dialog, and the user stays on the form with the
        // typed address kept to try again.
        OkMessageDialog(
            isDialogVisible = model.isErrorVisible,
            message = model.errorMessage,
            onClick = {
                model.isErrorVisible = false
            }
        )
    }
}
