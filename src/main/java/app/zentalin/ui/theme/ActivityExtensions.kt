/*
 * Extension functions that set an activity's orientation, keyboard resize mode, XML theme and
 * legacy window transition animations, plus factories for Compose navigation transitions. The
 * theme is chosen from the darkTheme value in Preferences, and the system night mode decides when
 * that value is -1. Each transition factory returns a lambda that ignores its scope and pairs a
 * 300 ms tween slide with a fade. Horizontal slides move by 300 px and vertical slides by 600 px.
 */
package app.zentalin.ui.theme

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween
import app.zentalin.R
import app.zentalin.util.Preferences

/**
 * Configures the screen orientation according to the portrait_only setting.
 */
fun ComponentActivity.configureOrientation() {
    // portrait_only is a boolean resource, so each resource qualifier set can give it its own
    // value; when it is false the requested orientation is left untouched.
    if (resources.getBoolean(R.bool.portrait_only)) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}

/**
 * Adjusts the window soft input mode to resize the Activity when the keyboard is shown.
 */
fun ComponentActivity.configureSoftInputMode() {
    // This only runs below Android 11 (API 30); from R onward the window's soft input mode is left
    // as it is.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        @Suppress("DEPRECATION")
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}

/**
 * Starts an activity with a slide-up transition.
 *
 * @param intent The intent to start.
 */
fun Activity.startSlideUpActivity(intent: Intent) {
    // The override is called right after startActivity so that it applies to this launch: the new
    // activity plays slide_up and the current one plays activity_open_exit.
    startActivity(intent)
    overridePendingTransition(R.anim.slide_up, R.anim.activity_open_exit)
}


/**
 * Overrides the closing activity transition with a slide-down exit animation.
 */
fun Activity.overridePendingTransitionSlideDown() {
    // From API 34 the close animation is registered on the activity through
    // overrideActivityTransition; older versions use the pending-transition call instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        @Suppress("DEPRECATION")
        overrideActivityTransition(
            Activity.OVERRIDE_TRANSITION_CLOSE,
            R.anim.activity_open_enter,
            R.anim.slide_down
        )
    } else {
        // This is the path before API 34: the revealed activity plays activity_open_enter while
        // this one leaves with slide_down.
        @Suppress("DEPRECATION")
        overridePendingTransition(R.anim.activity_open_enter, R.anim.slide_down)
    }
}

/**
 * Overrides the closing activity transition with the slide-out enter and exit animations.
 */
fun ComponentActivity.overridePendingTransitionSlideOut() {
    // This uses the same version split as the slide-down variant, with the slide-out enter and
    // exit pair on both paths.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        @Suppress("DEPRECATION")
        overrideActivityTransition(
            Activity.OVERRIDE_TRANSITION_CLOSE,
            R.anim.activity_slide_out_enter,
            R.anim.activity_slide_out_exit
        )
    } else {
        @Suppress("DEPRECATION")
        overridePendingTransition(R.anim.activity_slide_out_enter, R.anim.activity_slide_out_exit)
    }
}

/**
 * Applies the appropriate theme style (light or dark) based on the user's dark mode preference.
 *
 * @param theme The current theme to be modified.
 * @return The modified theme with the appropriate style applied.
 */
fun ComponentActivity.applyXmlTheme(theme: Resources.Theme): Resources.Theme {
    // Passing true as force lets the chosen style overwrite attributes already set in the theme;
    // the same theme object is mutated and then returned.
    if (isDarkModePreferenceSelected()) {
        theme.applyStyle(R.style.AppTheme29_Dark, true)
    } else {
        theme.applyStyle(R.style.AppTheme29, true)
    }
    return theme
}

// -1 follows the system setting, 1 forces dark mode
private fun ComponentActivity.isDarkModePreferenceSelected(): Boolean {
    // Any stored value other than -1 or 1 (for example 0) takes the else branch and gives false,
    // so the light style is used.
    return if (Preferences.get(applicationContext).darkTheme == -1) {
        isSystemDarkModeOn()
    } else {
        Preferences.get(applicationContext).darkTheme == 1
    }
}

private fun ComponentActivity.isSystemDarkModeOn(): Boolean {
    // The mask isolates the night bits of uiMode; if resources or configuration is null the result
    // is null, which does not equal UI_MODE_NIGHT_YES, so the method returns false.
    val currentNightMode =
        resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
    return currentNightMode == Configuration.UI_MODE_NIGHT_YES
}

/**
 * The incoming screen starts 300 px to the right and fades in from alpha 0; the offset lambda
 * ignores the full width it receives, so the distance is the same on any screen size.
 */
fun ComponentActivity.getEnterTransition(): (AnimatedContentTransitionScope<*>) -> EnterTransition {
    return { _ ->
        slideInHorizontally(tween(getTransitionDuration()), { getSlideInOutTransitionOffset() }) +
                fadeIn(tween(getTransitionDuration()), 0.0f)
    }
}

/**
 * The outgoing screen moves to -300 px (left) while fading to alpha 0.
 */
fun ComponentActivity.getExitTransition(): (AnimatedContentTransitionScope<*>) -> ExitTransition {
    return { _ ->
        slideOutHorizontally(
            tween(getTransitionDuration()),
            { -getSlideInOutTransitionOffset() }) +
                fadeOut(tween(getTransitionDuration()), 0.0f)
    }
}

/**
 * On pop, the revealed screen comes back from the left (-300 px), which mirrors the forward exit.
 */
fun ComponentActivity.getPopEnterTransition(): (AnimatedContentTransitionScope<*>) -> EnterTransition {
    return { _ ->
        slideInHorizontally(
            tween(getTransitionDuration()),
            { -getSlideInOutTransitionOffset() }) +
                fadeIn(tween(getTransitionDuration()), 0.0f)
    }
}

/**
 * The popped screen leaves to the right (+300 px), which mirrors the forward enter.
 */
fun ComponentActivity.getPopExitTransition(): (AnimatedContentTransitionScope<*>) -> ExitTransition {
    return { _ ->
        slideOutHorizontally(
            tween(getTransitionDuration()),
            { getSlideInOutTransitionOffset() }) +
                fadeOut(tween(getTransitionDuration()), 0.0f)
    }
}

/**
 * The content starts 600 px below its final position and fades in over 300 ms.
 */
fun ComponentActivity.getSlideUpTransition(): (AnimatedContentTransitionScope<*>) -> EnterTransition {
    return { _ ->
        slideInVertically(tween(getTransitionDuration()), { getSlideUpDownTransitionOffset() }) +
                fadeIn(tween(getTransitionDuration()), 0.0f)
    }
}

/**
 * The content moves down to 600 px below and fades out.
 */
fun ComponentActivity.getSlideDownTransition(): (AnimatedContentTransitionScope<*>) -> ExitTransition {
    return { _ ->
        slideOutVertically(tween(getTransitionDuration()), { getSlideUpDownTransitionOffset() }) +
                fadeOut(tween(getTransitionDuration()), 0.0f)
    }
}

/**
 * With an offset of 0 nothing moves, but the exit still lasts 300 ms, so the outgoing content
 * stays in place for the whole transition.
 */
fun ComponentActivity.getNoExitTransition(): (AnimatedContentTransitionScope<*>) -> ExitTransition {
    return { _ ->
        slideOutVertically(tween(getTransitionDuration()), { 0 })
    }
}

/**
 * This is the enter counterpart: there is no movement, only a 300 ms transition.
 */
fun ComponentActivity.getNoEnterTransition(): (AnimatedContentTransitionScope<*>) -> EnterTransition {
    return { _ ->
        slideInVertically(tween(getTransitionDuration()), { 0 })
    }
}

/**
 * The offsets are raw pixels, as the slide offset lambdas take them, so they are not scaled by
 * screen density.
 */
private fun ComponentActivity.getSlideInOutTransitionOffset(): Int {
    return 300
}

private fun ComponentActivity.getSlideUpDownTransitionOffset(): Int {
    return 600
}

/**
 * The duration is in milliseconds and is shared by every slide and fade tween above.
 */
private fun ComponentActivity.getTransitionDuration(): Int {
    return 300
}
