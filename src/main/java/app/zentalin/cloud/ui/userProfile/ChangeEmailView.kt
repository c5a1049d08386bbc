/*
 * Shows a form for a new email address and the current password, and sends them through
 * ChangeEmailViewModel. The view model holds the field values, the loading flag and the dialog
 * visibility flags; this composable reads them and writes the dismissal flags back. A submit can
 * come from the Done key on the password keyboard or from the action button, and both clear focus
 * first. Leaving the screen is driven by the view model's navigateToProfileView LiveData: when it
 * delivers unhandled content, the keyboard is hidden and the back stack is popped.
 */
package app.zentalin.cloud.ui.userProfile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import app.zentalin.R
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.compose.MeasureUnconstrainedViewWidth
import app.zentalin.common.ui.dialog.OkMessageDialog
import app.zentalin.common.ui.dialog.ZentalinSurface
import app.zentalin.common.ui.theme.ZentalinTheme
import app.zentalin.main.di.appModuleInstance

@Composable
fun ChangeEmailView(controller: NavController) {
    val context = LocalContext.current

    // The factory lambda runs only when no ChangeEmailViewModel exists yet for this owner, so
    // recomposition keeps the same instance and its field state.
    val changeEmailViewModel = viewModel<ChangeEmailViewModel> {
        ChangeEmailViewModel.Factory(appModuleInstance).create()
    }

    val focusManager = LocalFocusManager.current

    val navigateToProfileView by changeEmailViewModel.navigateToProfileView.observeAsState()
    val keyboardController = LocalSoftwareKeyboardController.current

    // Keyed on the observed value, the effect runs again each time a new event object arrives; a
    // null value, before anything is posted, returns early.
    LaunchedEffect(navigateToProfileView) {
        val navigate = navigateToProfileView ?: return@LaunchedEffect
        val unconsumedItem = navigate.getContentIfNotHandled()
        // Only a non-null result from getContentIfNotHandled leads to navigation, so an event that
        // comes back null when the effect reruns does not pop the screen again.
        if (unconsumedItem != null) {
            // Hides the keyboard before popping so it does not stay open over the previous screen.
            keyboardController?.hide()
            controller.popBackStack()
        }
    }

    ZentalinSurface(
        header = {},
    ) {
        // The width of the wider of the two labels is passed as fieldWidthDp to both input fields,
        // so the two fields get the same width.
        MeasureUnconstrainedViewWidth(
            viewToMeasure = {
                Column {
                    Text(text = stringResource(R.string.change_username_new))
                    Text(text = stringResource(R.string.Password))
                }
            }
        ) { fieldWidthDp ->

            CenteredTable(
                content = {

                    TableSection {
                        // ImeAction.Next together with moveFocus(Down) moves the cursor from this
                        // email field to the password field below it.
                        FormInputField(
                            value = changeEmailViewModel.username,
                            onValueChange = changeEmailViewModel::updateUsername,
                            label = stringResource(R.string.change_username_new),
                            keyboardOptions = KeyboardOptions(
                                autoCorrectEnabled = false,
                                keyboardType = KeyboardType.Email,
                                imeAction = ImeAction.Next
                            ),
                            keyboardActions = KeyboardActions(onNext = {
                                focusManager.moveFocus(FocusDirection.Down)
                            }),
                            placeholder = "mail@domain.com",
                            modifier = Modifier.semantics { contentType = ContentType.EmailAddress },
                            labelMinWidth = fieldWidthDp
                        )

                        FormLineView()

                        // The Done key submits only when isInputValid returns true, the same check
                        // that enables ActionButton, so both submit paths accept the same input.
                        FormInputField(
                            value = changeEmailViewModel.password,
                            onValueChange = changeEmailViewModel::updatePassword,
                            label = stringResource(R.string.Password),
                            keyboardOptions = KeyboardOptions(
                                autoCorrectEnabled = false,
                                keyboardType = KeyboardType.Password,
                                imeAction = ImeAction.Done
                            ),
                            keyboardActions = KeyboardActions(onDone = {
                                if (changeEmailViewModel.isInputValid()) {
                                    // Focus is dropped from the field before changeEmail starts, as
                                    // in the button's onClick.
                                    focusManager.clearFocus()
                                    changeEmailViewModel.changeEmail(context = context)
                                }
                            }),
                            visualTransformation = PasswordVisualTransformation(),
                            placeholder = stringResource(R.string.Required),
                            modifier = Modifier.semantics { contentType = ContentType.Password },
                            labelMinWidth = fieldWidthDp
                        )
                    }

                    Spacer(modifier = Modifier.height(20.dp))

                    ActionButton(
                        isLoading = changeEmailViewModel.loading,
                        enabled = changeEmailViewModel.isInputValid(),
                        onClick = {
                            focusManager.clearFocus()
                            changeEmailViewModel.changeEmail(context = context)
                        },
                        text = stringResource(R.string.Done),
                    )
                })
        }

        //Alert Dialogs
        OkMessageDialog(
            visible = changeEmailViewModel.isErrorVisible,
            title = changeEmailViewModel.errorMessage,
            onOk = {
                changeEmailViewModel.isErrorVisible = false
            }
        )

        // Dismissing the success dialog hides it and then calls goBackDelayed, whereas dismissing
        // the error dialog only hides it and leaves the user on the form to try again.
        OkMessageDialog(
            visible = changeEmailViewModel.isSuccessMessageVisible,
            title = context.getString(R.string.message_mail_title),
            message = context.getString(R.string.confirmation_mail_message),
            iconRes = R.drawable.message_mail,
            onOk = {
                changeEmailViewModel.isSuccessMessageVisible = false
                changeEmailViewModel.goBackDelayed()
            }
        )
    }
}

@Preview(device = "id:medium_tablet")
@Composable
fun ChangeEmailPreview() {
    ZentalinTheme {
        // The preview builds a NavController from the preview context, so the view has a
        // controller to hold even though no navigation graph is set here.
        ChangeEmailView(controller = NavController(LocalContext.current))
    }
}
