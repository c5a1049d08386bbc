/*
 * Draws the calendar-sharing tooltip as a rounded surface of fixed height, with a two-step
 * navigation from an intro view to an explanation view. It also defines the three sample persons.
 * A saveable Boolean that marks the persons animation as finished is provided through
 * LocalPersonsAnimationFinishedState. Both destinations composed under the provider can therefore
 * read and change the same flag. The intro view gets the nav controller, which gives it a way to
 * move on to Explanation.
 */
package app.zentalin.sharing.ui.tooltip

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.zentalin.R
import app.zentalin.common.ui.compose.SuperNavHost
import app.zentalin.common.ui.compose.toComposeColor
import app.zentalin.common.utils.Constants
import app.zentalin.common.ui.compose.rememberDeviceDynamicCornerRadius
import app.zentalin.common.ui.theme.Theme
import app.zentalin.sharing.ui.components.SharingTooltipPerson
import app.zentalin.sharing.ui.invites.list.LocalPersonsAnimationFinishedState

/**
 * Top-level, so the same height can be used outside this composable as well as for the surface
 * below.
 */
val SharingTooltipHeight = 400.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CalendarSharingTooltipContent() {
	val navController = rememberNavController()
	val padding = 8.dp
	// The radius comes from the device's corner, allowing for the 8 dp inset. The largest radius
	// passed in is 26 dp.
	val cornerRadius = rememberDeviceDynamicCornerRadius(
		paddingFromBorder = padding,
		maxCornerRadius = 26.dp,
	)
	// rememberSaveable restores the flag after activity recreation instead of resetting it to
	// false. Once the animation is marked finished, it stays marked across a rotation.
	val personsAnimationFinished = rememberSaveable { mutableStateOf(false) }

	CompositionLocalProvider(
		LocalPersonsAnimationFinishedState provides personsAnimationFinished
	) {
		// widthIn comes before padding, so the 8 dp side padding lies inside the SheetMaxWidth
		// limit rather than adding to it.
		Surface(
			modifier = Modifier
				.height(SharingTooltipHeight)
				.widthIn(
					max = BottomSheetDefaults.SheetMaxWidth
				)
				.padding(horizontal = padding),
			shape = RoundedCornerShape(cornerRadius),
			color = Theme.colors.backgroundSecondary,
		) {
			Box(
				modifier = Modifier
					.fillMaxWidth(),
				contentAlignment = Alignment.TopStart,
			) {
				// Intro is the start destination. Explanation can only be reached through
				// navController, and here only the intro view receives it.
				SuperNavHost(
					navController,
					startDestination = Intro,
					builder = {
						composable<Intro> {
							SharingTooltipIntroView(
								controller = navController,
							)
						}
						composable<Explanation> {
							SharingTooltipExplanationView()
						}
					}
				)
			}
		}
	}
}

/**
 * isSystemInDarkTheme is composable, so calendarImageFactory must be invoked during composition. It
 * then picks the dark drawable whenever the system is in dark mode. The three persons take the first
 * three colours of the shared-calendar palette.
 */
val SharingTooltipDavid = SharingTooltipPerson(
	name = R.string.sharing_intro_name_david,
	image = R.drawable.sharing_person_david,
	scale = 0.9f,
	calendarImageFactory = {
		if (isSystemInDarkTheme()) R.drawable.sharing_tooltip_calendar_david_dark else R.drawable.sharing_tooltip_calendar_david
	},
	colorFactory = { Constants.COLORS_SHARED_CALENDARS[0].toComposeColor() }
)

/**
 * Emma takes palette index 1 and is drawn at full scale 1f. David is drawn at 0.9f and Sophia at
 * 0.85f.
 */
val SharingTooltipEmma = SharingTooltipPerson(
	name = R.string.sharing_intro_name_emma,
	image = R.drawable.sharing_person_emma,
	scale = 1f,
	calendarImageFactory = {
		if (isSystemInDarkTheme()) R.drawable.sharing_tooltip_calendar_emma_dark else R.drawable.sharing_tooltip_calendar_emma
	},
	colorFactory = { Constants.COLORS_SHARED_CALENDARS[1].toComposeColor() }
)

/**
 * Index 2 needs COLORS_SHARED_CALENDARS to hold at least three colours. The lookup runs each time
 * colorFactory is called, not when this value is created.
 */
val SharingTooltipSophia = SharingTooltipPerson(
	name = R.string.sharing_intro_name_sophia,
	image = R.drawable.sharing_person_sophia,
	scale = 0.85f,
	calendarImageFactory = {
		if (isSystemInDarkTheme()) R.drawable.sharing_tooltip_calendar_sophia_dark else R.drawable.sharing_tooltip_calendar_sophia
	},
	colorFactory = { Constants.COLORS_SHARED_CALENDARS[2].toComposeColor() }
)
