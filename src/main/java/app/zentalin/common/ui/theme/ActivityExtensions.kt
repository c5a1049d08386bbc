/*
 * Collects Activity and launcher extensions that pick enter and exit animations for screen
 * changes, set window behaviour and decide between dark and light styling. Launch helpers start a
 * screen with a named animation pair. Close helpers register the matching exit animation, through
 * overrideActivityTransition on API 34 and above, and through a back-press callback built by
 * handleBackPresses below it. isDarkMode reads the stored darkTheme preference and falls back to
 * the system night flag, and applyXmlTheme and getDimPerLayer branch on its result.
 */
package app.zentalin.common.ui.theme

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.LifecycleOwner
import app.zentalin.R
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Preferences

/**
 * The two flags together drop every activity in the current task and start the target as its new
 * root, and finish() then closes this activity too.
 */
fun Activity.clearStackAndLaunch(clazz: Class<*>) {
    val intent = Intent(this, clazz)
    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
    this.startActivity(intent)
    this.finish()
}

/**
 * The flag comes from a bool resource, so its value follows resource qualifiers; when it is false
 * the requested orientation is left unchanged.
 */
fun ComponentActivity.configureOrientation() {
    val isPortraitOnly = this.resources.getBoolean(R.bool.portrait_only)
    if (isPortraitOnly) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}

fun ComponentActivity.configureSoftInputMode() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}

/**
 * The modalActivity extra set here is what makes isModalActivity return true in the launched
 * screen.
 */
fun Activity.startSlideUpActivity(intent: Intent) {
    intent.putExtra("modalActivity", true)
    startActivity(intent)
    overridePendingTransition(R.anim.slide_up, R.anim.activity_open_exit)
}

fun Activity.startSlideActivity(intent: Intent) {
    startActivity(intent)
    overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
}

fun Activity.startSlideActivityForResult(intent: Intent, requestCode: Int) {
    startActivityForResult(intent, requestCode)
    overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
}

/**
 * From API 34 the close transition is registered once and used whenever the activity later closes;
 * below that the call only affects the next pending transition.
 */
fun Activity.overridePendingTransitionSlideDown() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        overrideActivityTransition(
            Activity.OVERRIDE_TRANSITION_CLOSE,
            R.anim.activity_open_enter,
            R.anim.slide_down
        )
    } else {
        @Suppress("DEPRECATION")
        this.overridePendingTransition(R.anim.activity_open_enter, R.anim.slide_down)
    }
}

fun Activity.overridePendingTransitionSlideOut() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        overrideActivityTransition(
            Activity.OVERRIDE_TRANSITION_CLOSE,
            R.anim.activity_slide_out_enter,
            R.anim.activity_slide_out_exit
        )
    } else {
        @Suppress("DEPRECATION")
        this.overridePendingTransition(R.anim.activity_slide_out_enter, R.anim.activity_slide_out_exit)
    }
}

/**
 * On API 34+ one call covers every close, but below it the animation is attached only to back
 * presses that go through the dispatcher.
 */
fun ComponentActivity.enableSlideOutOnClose() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        this.overridePendingTransitionSlideOut()
    } else {
        this.onBackPressedDispatcher.handleBackPresses(this, postBackPressed = {
            overridePendingTransitionSlideOut()
        })
    }
}

fun ComponentActivity.enableSlideDownOnClose() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        this.overridePendingTransitionSlideDown()
    } else {
        this.onBackPressedDispatcher.handleBackPresses(this, postBackPressed = {
            overridePendingTransitionSlideDown()
        })
    }
}

fun Activity.overridePendingTransitionSlideOutForward() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        overrideActivityTransition(
            Activity.OVERRIDE_TRANSITION_CLOSE,
            R.anim.activity_slide_out_forward_enter,
            R.anim.activity_slide_out_forward_exit
        )
    } else {
        @Suppress("DEPRECATION")
        this.overridePendingTransition(
            R.anim.activity_slide_out_forward_enter,
            R.anim.activity_slide_out_forward_exit
        )
    }
}

/**
 * Force is true, so the style's attributes overwrite those already in the theme; the same theme
 * object is returned.
 */
fun ComponentActivity.applyXmlTheme(theme: Resources.Theme) = theme.apply {
    if (isDarkMode()) {
        applyStyle(R.style.AppTheme29_Dark, true)
    } else {
        applyStyle(R.style.AppTheme29, true)
    }
}

fun Context.getDimPerLayer() =
    if (isDarkMode()) Constants.DIM_ALPHA_PER_LAYER_DARK else Constants.DIM_ALPHA_PER_LAYER_LIGHT

/**
 * A stored darkTheme of -1 follows the system setting, 1 forces dark, and any other value, such as
 * 0, gives light.
 */
fun Context.isDarkMode() = when (Preferences.get(applicationContext).darkTheme) {
    -1 -> resources.isSystemDarkModeOn()
    else -> Preferences.get(applicationContext).darkTheme == 1
}

/**
 * Only the night bits of uiMode are kept; UI_MODE_NIGHT_NO, undefined and a null configuration all
 * give false.
 */
fun Resources.isSystemDarkModeOn() =
    when (configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)) {
        Configuration.UI_MODE_NIGHT_YES -> true
        else -> false
    }

fun OnBackPressedDispatcher.handleBackPresses(
    lifecycleOwner: LifecycleOwner,
    postBackPressed: () -> Unit = {},
    shouldNavigateBack: () -> Boolean = { true }
) {
    this.addCallback(lifecycleOwner, object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // When shouldNavigateBack returns false the press is consumed and nothing else runs.
            if (shouldNavigateBack()) {
                // Disabling first makes the nested onBackPressed skip this callback and reach the
                // next enabled one or the default handling, since otherwise it would re-enter this
                // method without end; re-enabling keeps later presses intercepted.
                isEnabled = false
                onBackPressed()
                isEnabled = true
                postBackPressed()
            }
        }
    })
}

fun Activity.isModalActivity() = intent.getBooleanExtra("modalActivity", false)

fun <I> ActivityResultLauncher<I>.launchSlideIn(context: Context, input: I) {
    this.launch(
        input,
        ActivityOptionsCompat.makeCustomAnimation(
            context,
            R.anim.activity_slide_in_enter,
            R.anim.activity_slide_in_exit
        )
    )
}

fun <I> ActivityResultLauncher<I>.launchSlideUp(context: Context, input: I) {
    this.launch(
        input,
        ActivityOptionsCompat.makeCustomAnimation(context, R.anim.slide_up, R.anim.activity_open_exit)
    )
}
