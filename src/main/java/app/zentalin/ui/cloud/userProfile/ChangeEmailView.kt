/*
 * Compose screen where the user enters a new email address and their password, with email and
 * password autofill hints, and submits the change. Form values, loading, validity and dialog
 * visibility are all read from ChangeEmailViewModel, and every edit or submit is forwarded to it.
 * Submitting is possible from the password field's Done key, only when input is valid, or from the
 * action button. An error dialog or a mail-confirmation dialog reports the result. Leaving the
 * screen happens only when the view model emits a navigateToProfileView event, which the
 * LaunchedEffect consumes once, hiding the keyboard and popping the back stack.
 */
package app.zentalin.ui.cloud.userProfile

import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import app.zentalin.R
import app.zentalin.ui.MeasureUnconstrainedViewWidth
import app.zentalin.ui.bars.HeaderView
import app.zentalin.ui.dialog.OkMessageDialog
import app.zentalin.ui.dialog.ZentalinSurface

@Composable
fun ChangeEmailView(navController: NavController) {

    val ctx = LocalContext.current
    // viewModel() returns the instance already held by the current ViewModelStoreOwner, so the
    // factory's no-argument initializer runs only on first creation and form state survives
    // recomposition.
    val viewModel: ChangeEmailViewModel = viewModel(factory = viewModelFactory { initializer {
            ChangeEmailViewModel()
    } })
    val focusManager = LocalFocusManager.current

    // observeAsState yields null until the LiveData emits, so the effect below must tolerate a
    // null wrapper.
    val navigateToProfileViewObserver by viewModel.navigateToProfileView.observeAsState()
    val keyboardController = LocalSoftwareKeyboardController.current

    // Keyed on the wrapper itself, so the effect restarts whenever a new event object arrives;
    // consuming it keeps a relaunched effect with the same wrapper from popping the back stack a
    // second time.
    LaunchedEffect(navigateToProfileViewObserver) {
            if ( navigateToProfileViewObserver?.getContentIfNotHandled() != null  ) { // get and consume event
                keyboardController?.hide()
                navController.popBackStack()
            }
    }

    ZentalinSurface(
        topBar = {
            HeaderView(
                    title = stringResource(R.string.change_username_title)
            ) {
                // The header's back action does not pop directly; it goes through goBack, so
                // navigation stays routed through the view model's event.
                keyboardController?.hide()
                viewModel.goBack()
            }
        },
        content = {
            // measures the form labels so both input rows share the same label width
            MeasureUnconstrainedViewWidth(viewToMeasure = {
                Column {
                    // These two texts must match the labels passed to the input fields below, or
                    // the measured labelsWidth will not fit the real labels.
                    Text(stringResource(R.string.change_username_new))
                    Text(stringResource(R.string.Password))
                }
            } ) { labelsWidth ->

                        CenteredTable {

                            TableSection {

                                // Read on each recomposition, so the field's initial value follows
                                // the view model's state; edits return through updateUsername.
                                val username = viewModel.getUsername()

                                AutofillFormInputField(
                                    label = stringResource(id = R.string.change_username_new),
                                    initialValue = username,
                                    placeholder = "mail@domain.com",
                                    onValueChange = { viewModel.updateUsername(it) },
                                    keyboardAction = { focusManager.moveFocus(FocusDirection.Down) },
                                    autofillHint = View.AUTOFILL_HINT_EMAIL_ADDRESS,
                                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                                    imeAction = EditorInfo.IME_ACTION_NEXT,
                                    widthModifier = labelsWidth
                                )

                                FormLineView()

                                val password = viewModel.getPassword()

                                AutofillFormInputField(
                                    label = stringResource(id = R.string.Password),
                                    initialValue = password,
                                    placeholder = stringResource(id = R.string.Required),
                                    onValueChange = { viewModel.updatePassword(it) },
                                    keyboardAction = {
                                        if(viewModel.isInputValid()) {
                                            // Reached only when isInputValid is true; on invalid
                                            // input Done does nothing and focus stays in the
                                            // field. Clearing focus first ends editing before the
                                            // request starts.
                                            focusManager.clearFocus()
                                            viewModel.changeName(ctx)
                                        }
                                    },
                                    autofillHint = View.AUTOFILL_HINT_PASSWORD,
                                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
                                    imeAction = EditorInfo.IME_ACTION_DONE,
                                    widthModifier = labelsWidth
                                )
                            }

                            Spacer(modifier = Modifier.height(15.dp))

                            // Both flags are re-read every composition, so the button's enabled
                            // and loading look track the view model without local state.
                            val isLoading = viewModel.getLoading()
                            val isFormValid = viewModel.isInputValid()

                            ActionButton(
                                isLoading = isLoading,
                                isFormValid = isFormValid,
                                submitAction = {
                                    focusManager.clearFocus()
                                    viewModel.changeName(ctx)
                                },
                                title = stringResource(R.string.Done)
                            )
                        }
            }

            OkMessageDialog(
                visible = viewModel.isErrorVisible(),
                message = viewModel.getErrorMessage()
            ) {
                // Dismissing the error only hides it; the entered values stay, so the user can
                // correct them and submit again.
                viewModel.setErrorVisible(false)
            }

            OkMessageDialog(
                visible = viewModel.isSuccessMessageVisible(),
                message = ctx.getString(R.string.confirmation_mail_message),
                title = ctx.getString(R.string.message_mail_title),
                icon = R.drawable.message_mail,
            ) {
                // The dialog is hidden first, and only then is the delayed return requested, which
                // is what eventually emits the navigation event handled above.
                viewModel.setSuccessMessageVisible(false)
                viewModel.goBackDelayed()
            }
        }
    )
}
