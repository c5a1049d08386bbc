/*
 * Builds a screen for editing the user's first and last name, backed by a ChangeNameViewModel that
 * is seeded with the optional initial names. Each keystroke goes to the view model's update
 * methods. Submitting from the keyboard's Done action or from the button clears focus and calls
 * changeName with the context. The view model drives everything else through state read here: the
 * loading flag, the error and success dialogs, and a navigation event. In this composable,
 * popBackStack is called only in response to that event.
 */
package app.zentalin.ui.cloud.userProfile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import app.zentalin.R
import app.zentalin.ui.MeasureUnconstrainedViewWidth
import app.zentalin.ui.bars.HeaderView
import app.zentalin.ui.dialog.OkMessageDialog
import app.zentalin.ui.dialog.ZentalinSurface

@Composable
fun ChangeNameView(
    navController: NavController,
    initialFirstName: String? = null,
    initialLastName: String? = null,
) {
    val context = LocalContext.current
    // The initializer lambda runs only when this scope holds no ChangeNameViewModel yet. Later
    // recompositions therefore reuse the stored instance, and changed initialFirstName or
    // initialLastName arguments do not reseed it.
    val viewModel =
        viewModel {
            ChangeNameViewModel(
                firstName = initialFirstName,
                lastName = initialLastName,
            )
        }
    val focusManager = LocalFocusManager.current

    val navigateToProfileView = viewModel.navigateToProfileView.observeAsState()
    // Keying the effect on the observed value restarts it each time a new event object arrives.
    // popBackStack runs only when contentIfNotHandled yields a non-null value, so a null value or
    // a null content does nothing.
    LaunchedEffect(navigateToProfileView.value) {
        navigateToProfileView.value?.contentIfNotHandled?.also { navController.popBackStack() }
    }

    ZentalinSurface(
        topBar = { HeaderView(title = stringResource(R.string.change_name_title)) { viewModel.goBack() } },
        content = {
            MeasureUnconstrainedViewWidth(
                {
                    // Measures the form labels so both input fields share one label width.
                    Column {
                        BasicText(stringResource(R.string.first_name))
                        BasicText(stringResource(R.string.last_name))
                    }
                },
                {
                    CenteredTable {
                        TableSection {
                            // labelWidth receives the width passed in by
                            // MeasureUnconstrainedViewWidth from the label-measuring block above,
                            // and both fields use that same value.
                            FormInputField(
                                value = viewModel.firstName,
                                onValueChange = { viewModel.updateFirstName(it) },
                                label = stringResource(R.string.first_name),
                                keyboardOptions =
                                    KeyboardOptions(
                                        autoCorrectEnabled = false,
                                        keyboardType = KeyboardType.Text,
                                        imeAction = ImeAction.Next,
                                    ),
                                requiredLabel = stringResource(R.string.Required),
                                labelWidth = it,
                            )

                            FormLineView()

                            // Unlike the first field, this one uses ImeAction.Done rather than
                            // Next, so submitting is offered from the last name field.
                            FormInputField(
                                value = viewModel.lastName,
                                onValueChange = { viewModel.updateLastName(it) },
                                label = stringResource(R.string.last_name),
                                keyboardOptions =
                                    KeyboardOptions(
                                        autoCorrectEnabled = false,
                                        keyboardType = KeyboardType.Text,
                                        imeAction = ImeAction.Done,
                                    ),
                                keyboardActions =
                                    KeyboardActions(
                                        onDone = {
                                            if (viewModel.isInputValid()) {
                                                // The keyboard path checks isInputValid itself.
                                                // Without that check it could start changeName on
                                                // input for which the button would be disabled.
                                                focusManager.clearFocus()
                                                viewModel.changeName(context)
                                            }
                                        },
                                    ),
                                requiredLabel = stringResource(R.string.Required),
                                labelWidth = it,
                            )
                        }

                        Spacer(modifier = Modifier.height(15.dp))

                        // The action does not check validity itself; it relies on isActionEnabled
                        // to keep the button from firing while isInputValid is false.
                        ActionButton(
                            action = {
                                focusManager.clearFocus()
                                viewModel.changeName(context)
                            },
                            isLoading = viewModel.loading,
                            isActionEnabled = viewModel.isInputValid(),
                            buttonText = stringResource(R.string.Done),
                        )
                    }
                },
            )

            OkMessageDialog(
                show = viewModel.isErrorVisible,
                message = viewModel.errorMessage,
            ) {
                // The dialog's visibility is read from the view model on every recomposition, so
                // dismissal must reset the flag, or the dialog would keep showing.
                viewModel.isErrorVisible = false
            }

            OkMessageDialog(
                show = viewModel.isSuccessMessageVisible,
                message = context.getString(R.string.change_name_messagebox_text),
                title = context.getString(R.string.user_profile_name),
            ) {
                viewModel.isSuccessMessageVisible = false
                // Navigation is requested through the view model rather than through navController
                // directly; in this code the screen leaves only when navigateToProfileView
                // delivers an event to the effect above.
                viewModel.goBackDelayed()
            }
        },
    )
}
