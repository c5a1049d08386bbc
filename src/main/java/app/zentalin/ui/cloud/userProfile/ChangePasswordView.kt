/*
 * Compose screen for changing a password: two autofill-enabled password fields write into a
 * ChangePasswordViewModel, and either the Done button or the keyboard Done action on the second
 * field submits through changeName. Loading, error and success state are read back from the view
 * model and shown as a button spinner and two message dialogs. Leaving the screen is driven by a
 * one-shot navigateToProfileView event that the view model emits, which this screen turns into a
 * back-stack pop. A "forgot password" link navigates forward and carries the optional initial
 * username along.
 */
package app.zentalin.ui.cloud.userProfile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import app.zentalin.R
import app.zentalin.ui.MeasureUnconstrainedViewWidth
import app.zentalin.ui.bars.HeaderView
import app.zentalin.ui.cloud.ForgotPasswordScreen
import app.zentalin.ui.dialog.OkMessageDialog
import app.zentalin.ui.dialog.ZentalinSurface
import app.zentalin.ui.theme.Theme

/**
 * Passed unchanged to both password fields so they share the same input configuration.
 */
private const val options = 129

@Composable
fun ChangePasswordView(
    navController: NavController,
    usernameInitial: String? = null,
) {
    val context = LocalContext.current
    // The factory lambda runs only when no instance exists for this owner yet, so field values and
    // flags survive recomposition.
    val viewModel = viewModel { ChangePasswordViewModel() }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

	val navigateToProfileView by viewModel.navigateToProfileView.observeAsState()
	// Keyed on the event object, so the effect restarts for each newly emitted event; the handled
	// check stops a restart from popping the screen a second time.
	LaunchedEffect(navigateToProfileView) {
		// Only execute code block once.
		if (navigateToProfileView?.contentIfNotHandled != null) {
			// The keyboard is hidden before popping so it is not left open over the previous
			// screen.
			keyboardController?.hide()
			navController.popBackStack()
		}
	}

    // Content view
    ZentalinSurface(
        modifier = null,
        headerView = {
            HeaderView(
                title = stringResource(R.string.change_password_title),
                onBackRequested = {
                    keyboardController?.hide()
                    viewModel.goBack()
                })
                      },
        bottombarView = null
    ) {
        // A fixed ten-character sample is measured once, and the width is given to both fields so
        // their labels line up no matter how long each translated label is.
        MeasureUnconstrainedViewWidth(
            viewToMeasure = {
                val demoString = "aaaaaaaaaa"
                Text(demoString)
            }
        ) { labelMaxTextWidth ->
			
			CenteredTable { 
				
				TableSection {
					// Done here only moves focus to the new-password field. The distinct
					// autofillIdx values (5 and 6) keep the two fields apart.
					AutofillFormInputField(
                        value = viewModel.oldPassword,
                        onValueChange = { viewModel.updateOldPassword(it) },
                        label = stringResource(R.string.change_password_current),
                        requiredLabel = stringResource(R.string.Required),
                        onDonePressed = {
                            focusManager.moveFocus(FocusDirection.Down)
                        },
                        labelWidth = labelMaxTextWidth,
                        hintWord = "password",
                        options= options,
                        autofillIdx = 5
                    )
				}
				
				Spacer(modifier = Modifier.height(10.dp))
				
				TableSection {
					AutofillFormInputField(
                        value = viewModel.newPassword,
                        onValueChange = { viewModel.updateNewPassword(it) },
                        label = stringResource(R.string.change_username_new),
                        requiredLabel = stringResource(R.string.Required),
                        labelWidth = labelMaxTextWidth,
                        hintWord = "password",
                        options= options,
                        autofillIdx = 6,
                        onDonePressed = {
							if(viewModel.isInputValid()) {
								// Focus is cleared first so the cursor and keyboard are gone while
								// the request is loading.
								focusManager.clearFocus()
								viewModel.changeName(context)
							}
						}
                    )
				}
				
				Spacer(modifier = Modifier.height(15.dp))
				
				// button
				ActionButton(
					isLoading = viewModel.loading,
					isEnabled = viewModel.isInputValid(),
					onPressed = {
						focusManager.clearFocus()
						viewModel.changeName(context)
					},
					text = stringResource(R.string.Done)
				)
				
				// forgot password button
				
				val interactionSource = remember { MutableInteractionSource() }
				// Because the clickable below sets indication to null, there is no ripple, and
				// this flag is the only visible press feedback.
				var isPressed by remember { mutableStateOf(false) }
				// Track press state to dim the text while pressed
				LaunchedEffect(interactionSource) {
					// Collection lasts as long as this composition. Cancel resets the flag just as
					// Release does, so the text does not stay dimmed when a press is dragged off
					// and aborted.
					interactionSource.interactions.collect { interaction ->
						when (interaction) {
							is PressInteraction.Press -> isPressed = true
							is PressInteraction.Release, is PressInteraction.Cancel -> isPressed = false
						}
					}
				}

				// While pressed, the secondary text color is drawn at half its opacity, for
				// example alpha 1.0 becomes 0.5.
				val textColor = if (isPressed) {
					Theme.colors.textSecondary.copy(alpha = 0.5f)
				} else {
					Theme.colors.textSecondary
				}
				
				Text(
					text = stringResource(R.string.forgot_password),
					color = textColor,
					fontSize = 14.sp,
					fontWeight = FontWeight.Medium,
					textAlign = TextAlign.Center,
					modifier = Modifier
						.padding(10.dp)
						.clickable(
							interactionSource = interactionSource,
							indication = null
						) {
						// usernameInitial may be null, and it is forwarded as given so the next
						// screen can prefill it when present.
						navController.navigate(
							route = ForgotPasswordScreen(usernameInitial)
						)
					}
				)
			}
        }
			
			// error dialog
			OkMessageDialog(
				isVisible = viewModel.isErrorVisible,
				message = viewModel.errorMessage,
				onDismiss = {
					viewModel.isErrorVisible = false
				}
			)
			
			// Message box "Done"
			OkMessageDialog(
				isVisible = viewModel.isSuccessMessageVisible,
				message = context.getString(R.string.change_password_messagebox_text),
				title = context.getString(R.string.Password),
				onDismiss = {
					viewModel.isSuccessMessageVisible = false
					viewModel.goBackDelayed()
				}
			)
    }
}
