/*
 * Shows a change-password form whose two fields read from and write to ChangePasswordViewModel
 * state. The form is submitted either with the keyboard's Done key or with the button, and each
 * path calls changePassword only while isInputValid holds. The model's loading, error and success
 * flags drive the button spinner and two dialogs. Dismissing the success dialog calls
 * goBackDelayed, and a one-shot navigateToProfileView event closes the screen by popping the back
 * stack. A forgot-password link leaves for ForgotPasswordScreen and passes along the optional
 * username.
 */
package app.zentalin.cloud.ui.userProfile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalAutofillManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.stringResource
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController

import app.zentalin.R
import app.zentalin.cloud.ui.ForgotPasswordScreen
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.compose.MeasureUnconstrainedViewWidth
import app.zentalin.common.ui.dialog.OkMessageDialog
import app.zentalin.common.ui.dialog.ZentalinSurface
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.ui.theme.ZentalinTheme
import app.zentalin.main.di.getAppModuleInstance

/**
 * The username is not used by the form itself; it is only forwarded to the forgot-password screen
 * and may be null.
 */
@Composable
fun ChangePasswordView(
    controller: NavController,
    username: String? = null,
) {
    // The success dialog reads its strings through this context with getString, while everything
    // else uses stringResource.
    val context = LocalContext.current
    // The factory lambda runs only when the current ViewModelStoreOwner has no instance yet, so
    // form state survives recomposition and is not rebuilt on each pass.
    val model: ChangePasswordViewModel = viewModel {
        ChangePasswordViewModel.Factory(getAppModuleInstance()).create()
    }

    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // observeAsState yields null until the LiveData first emits, which is why the check below uses
    // a null-safe call.
    val navigateToProfileView by model.navigateToProfileView.observeAsState()
    LaunchedEffect(navigateToProfileView) {
        // The screen pops only when getContentIfNotHandled returns content; a null result, whether
        // from no value or from content already taken, leaves the screen in place.
        if(navigateToProfileView?.getContentIfNotHandled() != null) {
            // The keyboard is hidden before popping so it is not left open over the previous
            // screen.
            keyboardController?.hide()
            controller.popBackStack()
        }
    }

    ZentalinSurface(
        header = {
            Text(text = stringResource(R.string.Password))
        },
    ) {

        // The current-password label is measured without constraints, and its width is given to
        // both fields as labelMinWidth so their labels line up.
        MeasureUnconstrainedViewWidth({
            Text(text = stringResource(R.string.change_password_current))
        }) { width ->
            CenteredTable {
                TableSection {
                    // ImeAction.Next with moveFocus(Down) carries focus from this field to the
                    // new-password field below.
                    FormInputField(
                        value = model.oldPassword,
                        onValueChange = model::updateOldPassword,
                        label = stringResource(R.string.change_password_current),
                        keyboardOptions = KeyboardOptions(
                            autoCorrectEnabled = false,
                            keyboardType = KeyboardType.Password,
                            imeAction = ImeAction.Next,
                        ),
                        keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Down) }),
                        visualTransformation = PasswordVisualTransformation(),
                        placeholder = stringResource(R.string.Required),
                        modifier = Modifier.semantics { contentType = ContentType.Password },
                        labelMinWidth = width,
                    )
                }

                Spacer(modifier = Modifier.height(10.dp))

                TableSection {
                    // The Done key repeats the button's isInputValid gate, so invalid input does
                    // nothing and focus stays where it is.
                    FormInputField(
                        value = model.newPassword,
                        onValueChange = model::updateNewPassword,
                        label = stringResource(R.string.change_username_new),
                        keyboardOptions = KeyboardOptions(
                            autoCorrectEnabled = false,
                            keyboardType = KeyboardType.Password,
                            imeAction = ImeAction.Done,
                        ),
                        keyboardActions = KeyboardActions(onDone = {
                            if(model.isInputValid()) {
                                // Focus is cleared before the request starts, which dismisses the
                                // keyboard while the model works.
                                focusManager.clearFocus()
                                model.changePassword()
                            }
                        }),
                        visualTransformation = PasswordVisualTransformation(),
                        placeholder = stringResource(R.string.Required),
                        modifier = Modifier.semantics { contentType = ContentType.NewPassword },
                        labelMinWidth = width,
                    )
                }

                Spacer(modifier = Modifier.height(20.dp))

                // The autofill manager can be null; the ?.commit() call in onClick then does
                // nothing, and otherwise asks autofill to save the entered credentials.
                val autofill = LocalAutofillManager.current

                // The enabled state is re-evaluated from isInputValid on every recomposition, so
                // it follows each edit to either field.
                ActionButton(
                    isLoading = model.loading,
                    enabled = model.isInputValid(),
                    onClick = {
                        autofill?.commit()
                        focusManager.clearFocus()
                        model.changePassword()
                    },
                    text = stringResource(R.string.Done),
                )

                // Tracks the pressed state to dim the link while it is touched
                val interactionSource = remember { MutableInteractionSource() }
                var isPressed by remember { mutableStateOf(false) }
                // Keying the effect on the remembered source starts one collector that lives as
                // long as this composable stays in composition.
                LaunchedEffect(interactionSource) {
                    interactionSource.interactions.collect { interaction ->
                        when (interaction) {
                            is PressInteraction.Press -> isPressed = true
                            is PressInteraction.Release, is PressInteraction.Cancel -> isPressed = false
                        }
                    }
                }
                // With indication set to null there is no ripple, so the halved alpha while
                // pressed is the only visual feedback on touch.
                Text(
                    text = stringResource(R.string.forgot_password),
                    color = if(isPressed) (Theme.colors.textSecondary).copy(alpha = 0.5f) else (Theme.colors.textSecondary),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier
                        .padding(10.dp)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null
                        ) { controller.navigate(ForgotPasswordScreen(username)) },
                    textAlign = TextAlign.Center
                )
            }
        }

        // The error dialog shows whenever isErrorVisible is true, and OK only clears that flag,
        // leaving the form as it was.
        OkMessageDialog(
            model.isErrorVisible,
            title = stringResource(R.string.oops),
            message = model.errorMessage,
            onOk = { model.isErrorVisible = false }
        )
        // OK first hides the success dialog and then calls goBackDelayed, so the dialog is gone
        // before any delayed navigation happens.
        OkMessageDialog(
            model.isSuccessMessageVisible,
            message = context.getString(R.string.change_password_messagebox_text),
            title = context.getString(R.string.Password),
            onOk = { model.isSuccessMessageVisible = false ; model.goBackDelayed() }
        )
    }
}

@Preview
@Composable
fun ChangePasswordPreview() {
    // ZentalinTheme supplies the Theme.colors read by the link, and rememberNavController gives
    // the view a controller to navigate with; the preview still builds the real view model through
    // getAppModuleInstance.
    ZentalinTheme {
        ChangePasswordView(controller = rememberNavController())
    }
}
