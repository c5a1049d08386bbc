/*
 * Renders a screen with one destructive button that, after a confirmation dialog, asks
 * DeleteAccountViewModel to delete the account. When the model later emits navigateToProfileView,
 * the screen pops itself off the back stack. The model's loading, error and confirmation fields
 * drive the button state and the two dialogs, and closing either dialog writes those fields back.
 * A preview composable shows only the theme.
 */
package app.zentalin.cloud.ui.userProfile

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.compose.runtime.livedata.observeAsState
import androidx.navigation.NavController
import app.zentalin.R
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.dialog.MessageDialog
import app.zentalin.common.ui.dialog.MessageDialogButton
import app.zentalin.common.ui.theme.ZentalinTheme
import app.zentalin.common.ui.theme.Theme
import app.zentalin.main.di.getAppModuleInstance
import kotlin.collections.listOf

@Composable
fun DeleteAccountView(
    controller: NavController
) {
    val context = LocalContext.current

    // init model
    val model: DeleteAccountViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                // viewModel() returns the instance stored in the current ViewModelStoreOwner if
                // one exists, so this initializer runs only the first time and not on every
                // recomposition.
                DeleteAccountViewModel.Factory(getAppModuleInstance()).create()
            }
        }
    )
    val focusManager = LocalFocusManager.current

    // collect events: every time the event is triggered this is terminating the current screen
    val navigate by model.navigateToProfileView.observeAsState()
    // Keying on navigate restarts the effect whenever a new event arrives. Popping only when
    // getContentIfNotHandled yields content means a restart with an already-handled event does
    // nothing, rather than leaving a second screen.
    LaunchedEffect(navigate) {
        if (navigate?.getContentIfNotHandled() != null) {
            controller.popBackStack()
        }
    }

    // render UI
    app.zentalin.common.ui.dialog.ZentalinSurface(
        header = {
            Text(stringResource(R.string.delete_account))
        },
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // cloud delete account button
            ActionButton(
                model.loading,
                onClick = {
                    model.showConfirmationMessage()
                }, text = stringResource(R.string.delete_account),
                modifier = Modifier.widthIn(max = dimensionResource(R.dimen.dialog_width)),
                containerColor = Theme.colors.buttonDestructive
            )

        }
    }

    // render dialogs
    app.zentalin.common.ui.dialog.OkMessageDialog(
        model.isErrorVisible,
        model.errorMessage
    ) {
        // Dismissing the error dialog must clear the flag itself, or the next recomposition would
        // show the dialog again.
        model.isErrorVisible = false
    }
    MessageDialog(
        model.isConfirmationMessageVisible,
        context.getString(R.string.cloud_delete_account_message),
        stringResource(R.string.cloud_delete_accout),
        null,
        buttons = listOf(
            MessageDialogButton().apply {
                text = stringResource(R.string.cloud_delete_accout)
                textColor = Theme.colors.textWhite
                backgroundColor = Theme.colors.buttonDestructive
                // The confirmation is hidden before deleteAccount starts, so the dialog closes and
                // the button's loading state stays visible while the deletion runs.
                action = {
                    model.isConfirmationMessageVisible = false
                    model.deleteAccount()
                }
            },
            MessageDialogButton().apply {
                text = stringResource(R.string.Cancel)
                textColor = Theme.colors.textPrimary
                backgroundColor = Theme.colors.buttonGray
                action = {
                    model.isConfirmationMessageVisible = false
                }
            }
        ),
        {
            // Dismissing outside the buttons, such as a tap outside or the back key, hides the
            // dialog just as Cancel does, without deleting anything.
            model.isConfirmationMessageVisible = false
        }
    )
}

@SuppressLint("UnrememberedMutableState")
@Preview
@Composable
fun DeleteAccountPreview() {
    // The preview wraps empty content in the theme, so it renders neither the button nor the
    // dialogs.
    ZentalinTheme {
    }
}
