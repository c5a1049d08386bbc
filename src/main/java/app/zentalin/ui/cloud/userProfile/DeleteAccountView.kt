/*
 * Shows a screen with one destructive button that opens a confirmation dialog, and only that
 * dialog's Delete button asks DeleteAccountViewModel to delete the account. The screen pops the
 * navigation back stack when the view model posts its navigate event. Both dialogs' visibility
 * lives in view model fields that the callbacks here read and set. Header and footer close actions
 * call closeView only when the context is a UserProfileActivity, and otherwise do nothing.
 */
package app.zentalin.ui.cloud.userProfile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import app.zentalin.R
import app.zentalin.ui.bars.FooterView
import app.zentalin.ui.bars.HeaderView
import app.zentalin.ui.cloud.UserProfileActivity
import app.zentalin.ui.dialog.MessageDialog
import app.zentalin.ui.dialog.MessageDialogButton
import app.zentalin.ui.dialog.OkMessageDialog
import app.zentalin.ui.dialog.ZentalinSurface
import app.zentalin.ui.theme.Theme

@Composable
fun DeleteAccountView(navController: NavController) {
    val context = LocalContext.current

    // The inline factory lets viewModel() build DeleteAccountViewModel with its no-argument
    // constructor, and the owning ViewModelStore keeps that one instance across recompositions.
    val deleteAccountViewModel: DeleteAccountViewModel = viewModel(factory = viewModelFactory {
        initializer {
            DeleteAccountViewModel()
        }
    })

    val manager = LocalFocusManager.current

    // Leave this screen once the view model signals the account was deleted
    val navigateToProfileViewEvent by deleteAccountViewModel.navigateToProfileView.observeAsState()
    // The effect is keyed on the observed event, so it runs again each time a new event object
    // arrives, but not on other recompositions.
    LaunchedEffect(navigateToProfileViewEvent) {
        val navEvent = navigateToProfileViewEvent
        // The back stack is popped only when an event exists and contentIfNotHandled yields
        // non-null content, so a null initial value does nothing.
        if (navEvent != null && navEvent.contentIfNotHandled != null) {
            navController.popBackStack()
        }
    }

    ZentalinSurface(
        topBar = {
            HeaderView(title = stringResource(R.string.delete_account),
            onClose = remember(context) { {
                (context as? UserProfileActivity)?.closeView()
            } },
            )
        },
        bottomBar = {
            FooterView(
            onClose = remember(context) { {
                (context as? UserProfileActivity)?.closeView()
            } },
            )
        }) {

        // == CONTENT ==========================================================

        Column(Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,) {
            // Tapping the button starts no deletion and only calls showConfirmationMessage, while
            // loading is passed straight through to ActionButton.
            ActionButton(deleteAccountViewModel.loading,
            onAction = remember(deleteAccountViewModel) { {
                deleteAccountViewModel.showConfirmationMessage()
            }},
            actionDescription = stringResource(R.string.delete_account),
            modifier = Modifier.widthIn(max = dimensionResource(R.dimen.dialog_width)),
            backgroundColor = Theme.colors.buttonDestructive,)
        }
    }

    // == ERROR DIALOG =========================================================

    OkMessageDialog(isErrorVisible = deleteAccountViewModel.isErrorVisible,
    message = deleteAccountViewModel.errorMessage,
    onOkPress = remember(deleteAccountViewModel) { {
        // Clearing the flag hides the error dialog, while errorMessage keeps its old value.
        deleteAccountViewModel.isErrorVisible = false
    } },
    )

    // == CONFIRMATION MESSAGE =================================================

    MessageDialog(visible = deleteAccountViewModel.isConfirmationMessageVisible,
    message = context.getString(R.string.cloud_delete_account_message),
    title = stringResource(R.string.cloud_delete_accout),
    null,
    buttons = listOf(
        MessageDialogButton().apply {
            text = stringResource(R.string.cloud_delete_accout)
            textColor = Theme.colors.textWhite
            backgroundColor = Theme.colors.buttonDestructive
            // The confirmation is hidden before deleteAccount is called with the current context,
            // and remember keyed on the view model and context keeps this lambda unless one of
            // them changes.
            action = remember(deleteAccountViewModel, context) { {
                deleteAccountViewModel.isConfirmationMessageVisible = false
                deleteAccountViewModel.deleteAccount(context)
            } }
        },
        MessageDialogButton().apply {
            text = stringResource(R.string.Cancel)
            textColor = Theme.colors.textPrimary
            backgroundColor = Theme.colors.buttonNegative
            action = remember(deleteAccountViewModel) { {
                // Cancel only hides the confirmation, leaving the account and loading state
                // untouched.
                deleteAccountViewModel.isConfirmationMessageVisible = false
            } }
        }),
    onCancel = remember(deleteAccountViewModel) { {
        // Dismissing the dialog from outside its buttons has the same effect as Cancel, so no
        // deletion starts.
        deleteAccountViewModel.isConfirmationMessageVisible = false
    } },
    )

}
