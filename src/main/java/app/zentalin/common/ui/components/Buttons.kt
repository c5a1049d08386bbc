/*
 * Provides the app's reusable Compose buttons: round icon buttons for navigation and toolbars, and
 * rounded-corner text buttons for actions and sign-in. Icon buttons place their content in
 * ElevatedButtonContainer, a Surface carrying elevatedDecoration with the same shape. The
 * clickable element inside is clipped to a circle, so the touch ripple stays round. Text buttons
 * build a Material3 Button with elevatedDecoration and a height taken from dimension resources.
 * Most of them set the disabled color slots equal to the enabled ones, so any dimming comes only
 * from an animated alpha. All default colors come from Theme tokens.
 */
package app.zentalin.common.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.cloud.domain.LoginType
import app.zentalin.common.ui.compose.elevatedDecoration
import app.zentalin.common.ui.theme.Theme

/**
 * Close icon with a localized "Close" description, passed on to NavIconButton. The default onClick
 * is empty, so a caller that omits it gets a button that shows a ripple and does nothing else.
 */
@Composable
fun NavCloseButton(
	modifier: Modifier = Modifier,
	onClick: () -> Unit = {},
) {
	NavIconButton(
		icon = R.drawable.icon_close_big,
		contentDescription = stringResource(R.string.Close),
		modifier = modifier,
		onClick = onClick,
	)
}

/**
 * Same as NavCloseButton, but with the back icon and a "Back" description.
 */
@Composable
fun NavBackButton(
	modifier: Modifier = Modifier,
	onClick: () -> Unit = {},
) {
	NavIconButton(
		icon = R.drawable.icon_back_big,
		contentDescription = stringResource(R.string.Back),
		modifier = modifier,
		onClick = onClick,
	)
}

/**
 * Uses ElevatedButtonContainer's default colors, a buttonNegative background with a textPrimary
 * tint. Surface supplies that tint as the content color, which Icon uses by default. The size is
 * set on the icon, so the surface wraps exactly navButtonSize.
 */
@Composable
fun NavIconButton(
	@DrawableRes icon: Int,
	contentDescription: String? = null,
	modifier: Modifier = Modifier,
	onClick: () -> Unit,
) {
	ElevatedButtonContainer(
		modifier = modifier,
		shape = CircleShape,
	) {
		// Clipping comes before clickable so the ripple is bounded by the circle. Role.Button lets
		// accessibility services announce the icon as a button.
		Icon(
			painter = painterResource(icon),
			contentDescription = contentDescription,
			modifier = Modifier
				.size(Theme.dimens.navButtonSize)
				.clip(CircleShape)
				.clickable(role = Role.Button, onClick = onClick),
		)
	}
}

@Composable
fun DoneIconActionButton(
	modifier: Modifier = Modifier,
	enabled: Boolean = true,
	onClick: () -> Unit,
) {
	// The color is chosen from the enabled flag. animateColorAsState then fades between
	// buttonPositive and buttonGray with its default spec, while the check icon stays textWhite in
	// both states.
	val containerColor = when {
		enabled -> Theme.colors.buttonPositive
		else -> Theme.colors.buttonGray
	}
	val containerColorAnimated by animateColorAsState(containerColor)


	ElevatedButtonContainer(
		modifier = modifier,
		shape = CircleShape,
		containerColor = containerColorAnimated,
		contentColor = Theme.colors.textWhite,
	) {
		// When disabled, clickable ignores taps, but the icon stays fully visible; only the gray
		// background signals the state.
		Icon(
			painter = painterResource(R.drawable.icon_check_big),
			contentDescription = stringResource(R.string.Done),
			modifier = Modifier
				.size(Theme.dimens.navButtonSize)
				.clip(CircleShape)
				.clickable(
					enabled = enabled,
					role = Role.Button,
					onClick = onClick
				),
		)
	}
}

@Composable
fun ActionButton(
	isLoading: Boolean = false,
	enabled: Boolean = true,
	onClick: () -> Unit,
	text: String,
	fontWeight: FontWeight = FontWeight.Normal,
	modifier: Modifier = Modifier,
	containerColor: Color = Theme.colors.buttonPositive,
	contentColor: Color = Theme.colors.textWhite,
) {
	// Both colors go through the same helper, so the background and the text fade together. With
	// the default disabledAlpha of 0.5, an opaque color becomes half transparent over 200 ms.
	val containerColorAnimated by animatedButtonColorAsState(containerColor, enabled)
	val contentColorAnimated by animatedButtonColorAsState(contentColor, enabled)

	val shape = RoundedCornerShape(dimensionResource(R.dimen.corner_radius_button))
	// The disabled slots reuse the animated colors, so Material's own disabled colors never show
	// and the look depends only on the alpha fade above.
	val buttonColors = ButtonDefaults.buttonColors(
		containerColor = containerColorAnimated,
		contentColor = contentColorAnimated,
		disabledContainerColor = containerColorAnimated,
		disabledContentColor = contentColorAnimated,
	)

	val padding = PaddingValues(
		start = 13.dp,
		end = 13.dp,
	)

	Button(
		onClick = onClick,
		modifier = modifier
			.elevatedDecoration(shape)
			.height(dimensionResource(R.dimen.button_height))
			.alpha(1f),
		enabled = enabled,
		shape = shape,
		colors = buttonColors,
		contentPadding = padding,
	) {
		// SpaceBetween places the text between an 8dp leading slot and a 16dp trailing spacer.
		// Example: in a 200dp row with 100dp of text, the 76dp left over splits into two 38dp
		// gaps. The text then spans 46 to 146dp, so its center sits 4dp left of the row's middle.
		Row(
			modifier = Modifier.fillMaxWidth(),
			verticalAlignment = Alignment.CenterVertically,
			horizontalArrangement = Arrangement.SpaceBetween,
		) {
			// Crossfade animates between the two isLoading states. Both branches are empty 8dp
			// boxes, so the leading slot keeps the same width in either state.
			Crossfade(
				targetState = isLoading,
				label = "loading animation",
			) { loading ->
				when (loading) {
					true -> Box(Modifier.size(8.dp))
					false -> Spacer(Modifier.size(8.dp))
				}
			}
			Text(
				text = text,
				style = Theme.types.button,
				fontWeight = fontWeight,
				textAlign = TextAlign.Center,
				modifier = Modifier.padding(0.dp),
			)
			Spacer(Modifier.width(16.dp))
		}
	}
}

@Composable
fun ExtraSmallActionButton(
	isLoading: Boolean = false,
	enabled: Boolean = true,
	onClick: () -> Unit,
	text: String,
	fontWeight: FontWeight = FontWeight.Normal,
	modifier: Modifier = Modifier,
	containerColor: Color = Theme.colors.buttonPositive,
	contentColor: Color = Theme.colors.textWhite,
) {
	// Applies the same 200 ms linear alpha fade as animatedButtonColorAsState, but only to the
	// container. The content color stays at full alpha when disabled.
	val containerColorAnimated by animateColorAsState(
		targetValue = when {
			!enabled -> containerColor.copy(alpha = 0.5f)
			else -> containerColor
		},
		animationSpec = tween(
			durationMillis = 200,
			delayMillis = 0,
			easing = LinearEasing
		)
	)
	// This variant differs from ActionButton in three ways: extra_small_button_height, 8dp side
	// padding, and the smallButton text style.
	val shape = RoundedCornerShape(dimensionResource(R.dimen.corner_radius_button))
	val buttonColors = ButtonDefaults.buttonColors(
		containerColor = containerColorAnimated,
		contentColor = contentColor,
		disabledContainerColor = containerColorAnimated,
		disabledContentColor = contentColor,
	)

	val padding = PaddingValues(
		start = 8.dp,
		end = 8.dp,
	)

	Button(
		onClick = onClick,
		modifier = modifier
			.elevatedDecoration(shape)
			.height(dimensionResource(R.dimen.extra_small_button_height))
			.alpha(1f),
		enabled = enabled,
		shape = shape,
		colors = buttonColors,
		contentPadding = padding,
	) {
		Row(
			modifier = Modifier.fillMaxWidth(),
			verticalAlignment = Alignment.CenterVertically,
			horizontalArrangement = Arrangement.SpaceBetween,
		) {
			Crossfade(
				targetState = isLoading,
				label = "loading animation",
			) { loading ->
				when (loading) {
					true -> Box(Modifier.size(8.dp))
					false -> Spacer(Modifier.size(8.dp))
				}
			}

			Text(
				text = text,
				style = Theme.types.smallButton,
				fontWeight = fontWeight,
				textAlign = TextAlign.Center,
				modifier = Modifier.padding(0.dp)
			)
			Spacer(Modifier.width(16.dp))
		}

	}
}

@Composable
fun LoginButton(
	type: LoginType,
	enabled: Boolean = true,
	onClick: () -> Unit,
	modifier: Modifier = Modifier,
) {
	// LoginType may leave either color null. In that case the theme's positive background and
	// white text are used.
	val containerColor = type.buttonColor ?: Theme.colors.buttonPositive
	val contentColor = type.textColor ?: Theme.colors.textWhite

	val shape = RoundedCornerShape(dimensionResource(R.dimen.corner_radius_button))
	val padding = PaddingValues(
		start = 13.dp,
		end = 13.dp,
	)
	// Only containerColor is set, so when disabled, ButtonDefaults' own disabled colors apply
	// instead of a fade. The text color is passed straight to Text, which takes priority over the
	// Button's content color.
	val buttonColors = ButtonDefaults.buttonColors(
		containerColor = containerColor,
	)
	Button(
		onClick = onClick,
		modifier = modifier
			.elevatedDecoration(shape)
			.height(dimensionResource(R.dimen.button_height)),
		enabled = enabled,
		shape = shape,
		colors = buttonColors,
		contentPadding = padding,
	) {
		Row(
			modifier = Modifier.fillMaxWidth(),
			verticalAlignment = Alignment.CenterVertically,
			horizontalArrangement = Arrangement.SpaceBetween,
		) {
			// The icon has a null description, so accessibility services treat it as decorative,
			// and the text that follows names the button.
			Image(
				painter = painterResource(type.icon),
				contentDescription = null,
			)
			Text(
				text = stringResource(type.buttonTextRes),
				style = Theme.types.button,
				color = contentColor,
				fontWeight = FontWeight.Normal,
				textAlign = TextAlign.Center,
				modifier = Modifier.padding(0.dp),
			)
			Spacer(Modifier.width(16.dp))
		}

	}
}

/**
 * Works like ExtraSmallActionButton, but uses small_button_height and the regular button text
 * style.
 */
@Composable
fun SmallActionButton(
	isLoading: Boolean = false,
	enabled: Boolean = true,
	onClick: () -> Unit,
	text: String,
	fontWeight: FontWeight = FontWeight.Normal,
	modifier: Modifier = Modifier,
	containerColor: Color = Theme.colors.buttonPositive,
	contentColor: Color = Theme.colors.textWhite,
) {
	val containerColorAnimated by animateColorAsState(
		targetValue = when {
			!enabled -> containerColor.copy(alpha = 0.5f)
			else -> containerColor
		},
		animationSpec = tween(
			durationMillis = 200,
			delayMillis = 0,
			easing = LinearEasing
		)
	)
	val shape = RoundedCornerShape(dimensionResource(R.dimen.corner_radius_button))
	val buttonColors = ButtonDefaults.buttonColors(
		containerColor = containerColorAnimated,
		contentColor = contentColor,
		disabledContainerColor = containerColorAnimated,
		disabledContentColor = contentColor,
	)

	val padding = PaddingValues(
		start = 8.dp,
		end = 8.dp,
	)

	Button(
		onClick = onClick,
		modifier = modifier
			.elevatedDecoration(shape)
			.height(dimensionResource(R.dimen.small_button_height))
			.alpha(1f),
		enabled = enabled,
		shape = shape,
		colors = buttonColors,
		contentPadding = padding,
	) {
		Row(
			modifier = Modifier.fillMaxWidth(),
			verticalAlignment = Alignment.CenterVertically,
			horizontalArrangement = Arrangement.SpaceBetween,
		) {
			Crossfade(
				targetState = isLoading,
				label = "loading animation",
			) { _isLoading ->
				when (_isLoading) {
					true -> Box(Modifier.size(8.dp))
					false -> Spacer(Modifier.size(8.dp))
				}
			}
			Text(
				text = text,
				style = Theme.types.button,
				fontWeight = fontWeight,
				textAlign = TextAlign.Center,
				modifier = Modifier.padding(0.dp),
			)
			Spacer(Modifier.width(16.dp))
		}

	}
}

/**
 * elevatedDecoration is appended after the caller's modifier, so the caller's size and padding
 * modifiers come first in the chain. Surface provides contentColor as the default tint for the
 * content lambda.
 */
@Composable
fun ElevatedButtonContainer(
	modifier: Modifier = Modifier,
	shape: Shape,
	containerColor: Color = Theme.colors.buttonNegative,
	contentColor: Color = Theme.colors.textPrimary,
	content: @Composable () -> Unit,
) {
	Surface(
		modifier = modifier.elevatedDecoration(shape),
		shape = shape,
		color = containerColor,
		contentColor = contentColor,
	) {
		content()
	}
}

/**
 * Returns a State so callers can read it with `by`. When enabled flips, the color moves linearly
 * over 200 ms from its current value to the new target, and the alpha comes back the same way when
 * the button is enabled again.
 */
@Composable
fun animatedButtonColorAsState(
	color: Color,
	enabled: Boolean,
	disabledAlpha: Float = 0.5f,
): State<Color> {
	return animateColorAsState(
		targetValue = when {
			!enabled -> color.copy(alpha = disabledAlpha)
			else -> color
		},
		animationSpec = tween(
			durationMillis = 200,
			delayMillis = 0,
			easing = LinearEasing
		)
	)
}

@Composable
fun SortButton(
	selected: Boolean,
	onClick: () -> Unit,
	modifier: Modifier = Modifier,
) {
	ElevatedButtonContainer(
		modifier = modifier,
		shape = CircleShape,
	) {
		// Fades between the active and inactive sort icons. Only the inactive icon is tinted with
		// textPrimary; the active drawable keeps its own colors. Each branch is clickable with no
		// role and a null description.
		Crossfade(
			targetState = selected,
		) { state ->
			when (state) {
				true -> Image(
					painter = painterResource(R.drawable.icon_sort_active),
					contentDescription = null,
					modifier = Modifier
						.clip(CircleShape)
						.clickable(onClick = onClick)
				)

				false -> Image(
					painter = painterResource(R.drawable.icon_sort_inactive),
					contentDescription = null,
					colorFilter = ColorFilter.tint(Theme.colors.textPrimary),
					modifier = Modifier
						.clip(CircleShape)
						.clickable(onClick = onClick)
				)
			}
		}
	}
}

@Composable
fun AddButton(
	onClick: () -> Unit,
	contentDescription: String?,
	modifier: Modifier = Modifier,
) {
	ElevatedButtonContainer(
		modifier = modifier,
		shape = CircleShape,
	) {
		// A fixed 44dp box is the touch target, clipped to a circle, with the plus icon centered
		// inside. The icon is tinted textPrimary, and the caller's contentDescription is the only
		// accessibility label.
		Box(
			modifier = Modifier
				.size(44.dp)
				.clip(CircleShape)
				.clickable(onClick = onClick),
			contentAlignment = Alignment.Center,
		) {
			Image(
				painter = painterResource(R.drawable.icon_toolbar_plus),
				contentDescription = contentDescription,
				colorFilter = ColorFilter.tint(Theme.colors.textPrimary),
			)
		}
	}
}
