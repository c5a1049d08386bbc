/*
 * Compose screen where the user edits their first and last name, backed by a ChangeNameViewModel
 * seeded with the names passed in. Each keystroke goes to the view model through updateFirstName
 * or updateLastName. Pressing the keyboard Done key or the button clears focus and calls
 * changeName with the context. The screen pops itself off the back stack when the view model's
 * navigateToProfileView LiveData delivers an event. Error and success dialogs show or hide based
 * on view model flags, and those flags are reset from here.
 */
package app.zentalin.cloud.ui.userProfile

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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController

import app.zentalin.R
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.compose.MeasureUnconstrainedViewWidth
import app.zentalin.common.ui.dialog.OkMessageDialog
import app.zentalin.common.ui.dialog.ZentalinSurface
import app.zentalin.common.ui.theme.ZentalinTheme
import app.zentalin.main.di.appModuleInstance

@Composable
fun ChangeNameView(controller: NavController, firstName: String? = null, lastName: String? = null) {

    val context = LocalContext.current

    // The initializer runs only when no ChangeNameViewModel exists yet for this owner, so
    // firstName and lastName seed it just once; later recompositions with other arguments reuse
    // the existing instance and its edited state.
    val viewModel: ChangeNameViewModel = viewModel(factory = viewModelFactory {
        initializer { ChangeNameViewModel.Factory(appModuleInstance).create(firstName, lastName) }
    })

    val focusManager = LocalFocusManager.current

    val navigateToProfileView by viewModel.navigateToProfileView.observeAsState()
    // The effect is keyed on the observed value, so it reruns for each new event; before any event
    // the value is null and the safe call skips the pop.
    LaunchedEffect(navigateToProfileView) {
        val event = navigateToProfileView
        // Pops only when getContentIfNotHandled returns non-null content.
        if (event?.getContentIfNotHandled() != null) {
            controller.popBackStack()
        }
    }

    ZentalinSurface(
        header = { Text(text = stringResource(id = R.string.user_profile_name)) }
    ) {

        // Width of the measured label is used to align the input fields
        MeasureUnconstrainedViewWidth(viewToMeasure = {
            Text(text = stringResource(id = R.string.first_name))
        }) { measuredWidth ->

            CenteredTable {

                TableSection {

                    // Both fields get the same measured label width, so their inputs start at the
                    // same horizontal position.
                    FormInputField(
                        value = viewModel.firstName,
                        onValueChange = { viewModel.updateFirstName(it) },
                        label = stringResource(id = R.string.first_name),
                        keyboardOptions = KeyboardOptions(autoCorrectEnabled = false, keyboardType = KeyboardType.Text, imeAction = ImeAction.Next),
                        placeholder = stringResource(id = R.string.Required),
                        labelMinWidth = measuredWidth
                    )

                    FormLineView()

                    FormInputField(
                        value = viewModel.lastName,
                        onValueChange = { viewModel.updateLastName(it) },
                        label = stringResource(id = R.string.last_name),
                        keyboardOptions = KeyboardOptions(autoCorrectEnabled = false, keyboardType = KeyboardType.Text, imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(
                            onDone = { if (viewModel.isInputValid()) {
                                // Done submits under the same isInputValid check that enables the
                                // button below, so both submit paths follow one rule; clearing
                                // focus first dismisses the keyboard before the request starts.
                                focusManager.clearFocus()
                                viewModel.changeName(context)
                            } }
                        ),
                        placeholder = stringResource(id = R.string.Required),
                        labelMinWidth = measuredWidth
                    )
                }

                Spacer(Modifier.height(20.dp))

                // The button shows viewModel.loading as its busy state and stays disabled until
                // the input is valid.
                ActionButton(
                    isLoading = viewModel.loading,
                    enabled = viewModel.isInputValid(),
                    onClick = {
                        focusManager.clearFocus()
                        viewModel.changeName(context)
                    },
                    text = stringResource(id = R.string.Done)
                )
            }
        }

        // Dismissing sets isErrorVisible back to false, which is the only way this screen hides
        // the dialog; its text comes from viewModel.errorMessage.
        val errorDialogVisible = viewModel.isErrorVisible
        OkMessageDialog(
            visible = errorDialogVisible,
            title = stringResource(R.string.oops),
            message = viewModel.errorMessage,
            onOk = { viewModel.isErrorVisible = false },
        )

        // On dismiss, the flag is cleared before goBackDelayed is called, so the success dialog
        // closes first and leaving the screen waits for the user to acknowledge it.
        val successDialogVisible = viewModel.isSuccessMessageVisible
        OkMessageDialog(
            visible = successDialogVisible,
            title = context.getString(R.string.user_profile_name),
            message = context.getString(R.string.change_name_messagebox_text),
            onOk = {
                viewModel.isSuccessMessageVisible = false
                viewModel.goBackDelayed()
                                   },
        )
    }
}

@Composable
@Preview
fun ChangeNamePreview() {
    // The preview renders ZentalinTheme with no content inside it.
    ZentalinTheme {
    }
}
