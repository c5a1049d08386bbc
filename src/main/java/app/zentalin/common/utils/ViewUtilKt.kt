/*
 * Collects extension helpers for views, canvas drawing, events and theming. The view helpers
 * install outline providers for rounded clipping, or rewrite one margin field when the layout
 * params belong to one of four known layout types. The event helpers derive display text and
 * colours from an event's note, calendar, owner and type. The ViewPager2 helpers find fragments by
 * the tag the pager's adapter gives them. setNightMode picks between the system UI mode service
 * and AppCompat depending on the Android version.
 */
package app.zentalin.common.utils

import android.app.UiModeManager
import android.content.Context
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.Html
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.compositionLocalOf
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2

import app.zentalin.common.extensions.toColorIntAddingHash
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventSource
import app.zentalin.event.domain.models.EventType

/**
 * Reading this without a surrounding provider throws immediately, so any composable that uses it
 * must sit under a provider that supplies a ViewUtil.
 */
val LocalViewUtil = compositionLocalOf<ViewUtil> { error("No ViewUtil found") }

fun Float.toDp(context: Context) = context.viewUtil().dpToPx(this)
fun Event.calendarName(): String = calendar.name
fun Event.calendarColor(): Int = calendar.color.toColorIntAddingHash()

/**
 * Any source other than EventSource.Zentalin counts as external.
 */
val Event.isExternalEvent: Boolean
    get() = eventSource != EventSource.Zentalin

fun View.clipCorners(radius: Float) {
    val viewOutlineProvider = object: ViewOutlineProvider() {
        // Width and height are read each time the outline is requested, so the rounded clip
        // follows later resizes. A null outline is skipped.
        override fun getOutline(view: View, outline: Outline?) {
            val width = view.width
            val height = view.height
            outline?.setRoundRect(0, 0, width, height, radius)
        }
    }
    outlineProvider = viewOutlineProvider
    // Without this flag the outline only shapes shadows and does not clip the view's content.
    clipToOutline = true
}

fun Event.noteDisplay(): String {
    // Raw newlines are turned into line breaks before parsing, because HTML parsing would
    // otherwise collapse them into spaces. A null note gives an empty string; for example, "a\nb"
    // becomes "a<br/>b" and comes back as text on two lines.
    return Html.fromHtml((note ?: "").replace("\n", "<br/>"), Html.FROM_HTML_MODE_COMPACT).toString()
}

fun Double.toTimeIntervall(): TimeInterval = TimeInterval(this)

fun Event.noteDisplaySingeLine(): String {
    // Each \n or \r becomes one space, so "a\r\nb" turns into "a  b" with two spaces.
    return noteDisplay().replace("[\\n\\r]".toRegex(), " ");
}

fun Event.ownerColor(): Int {
    // Throws IllegalStateException when either the owner or the owner's colour is null.
    return owner?.color?.toColorIntAddingHash() ?: error("Owner color requested on event without owner: $this")
}

fun Event.displayColor(): String? {
    // Shifts use the event's own colour and regular events use their calendar's colour. As a when
    // expression it must cover every EventType value.
    return when (eventType) {
        EventType.Shift -> color
        EventType.Event -> calendar.color
    }
}

/**
 * Draws a rectangle with the specified rounded corners.
 */
fun Canvas.drawRoundedRect(rect: RectF, topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float, paint: Paint) {
    // Path expects an x and a y radius for each corner, clockwise from top-left. Repeating each
    // value gives circular corners; for example, topLeft 8f becomes the pair (8, 8).
    val cornerRadii = floatArrayOf(
            topLeft, topLeft,
            topRight, topRight,
            bottomRight, bottomRight,
            bottomLeft, bottomLeft
    )

    val path = Path()
    path.addRoundRect(rect, cornerRadii, Path.Direction.CW)
    drawPath(path, paint)
}

fun Context.viewUtil() = ViewUtil[this]

fun ViewPager2.findCurrentFragment(fragmentManager: FragmentManager): Fragment? {
    // The lookup relies on the "f" + item id tag that FragmentStateAdapter gives its fragments,
    // with the id equal to the position by default; for example, currentItem 2 looks up "f2". It
    // returns null if that page has no fragment yet.
    return fragmentManager.findFragmentByTag("f" + currentItem)
}

fun ViewPager2.findFragmentAtPosition(fragmentManager: FragmentManager, position: Int): Fragment? {
    return fragmentManager.findFragmentByTag("f" + position)
}

fun View.updateMarginTop(margin: Int) {
    // Only these four param types are changed. Any other type, or missing params, leaves the
    // margin as it is.
    when (layoutParams) {
        is FrameLayout.LayoutParams -> {
            (layoutParams as FrameLayout.LayoutParams).topMargin = margin
        }
        is RelativeLayout.LayoutParams -> {
            (layoutParams as RelativeLayout.LayoutParams).topMargin = margin
        }
        is LinearLayout.LayoutParams -> {
            (layoutParams as LinearLayout.LayoutParams).topMargin = margin
        }
        is ConstraintLayout.LayoutParams -> {
            (layoutParams as ConstraintLayout.LayoutParams).topMargin = margin
        }
    }
}

/**
 * Rounds the view's ends into a pill: the corner radius is half the view's height.
 */
fun View.clipPill() {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline?) {
            // For a height of 40 the radius is 20, so each end becomes a half-circle.
            outline?.setRoundRect(0, 0, view.width, view.height, view.height / 2f)
        }
    }
    clipToOutline = true
}

fun View.updateMarginRight(margin: Int) {
    when (layoutParams) {
        is FrameLayout.LayoutParams -> {
            (layoutParams as FrameLayout.LayoutParams).rightMargin = margin
        }
        is RelativeLayout.LayoutParams -> {
            (layoutParams as RelativeLayout.LayoutParams).rightMargin = margin
        }
        is LinearLayout.LayoutParams -> {
            (layoutParams as LinearLayout.LayoutParams).rightMargin = margin
        }
        is ConstraintLayout.LayoutParams -> {
            (layoutParams as ConstraintLayout.LayoutParams).rightMargin = margin
        }
    }
}

fun View.updateMarginBottom(margin: Int) {
    when (layoutParams) {
        is FrameLayout.LayoutParams -> {
            (layoutParams as FrameLayout.LayoutParams).bottomMargin = margin
        }
        is RelativeLayout.LayoutParams -> {
            (layoutParams as RelativeLayout.LayoutParams).bottomMargin = margin
        }
        is LinearLayout.LayoutParams -> {
            (layoutParams as LinearLayout.LayoutParams).bottomMargin = margin
        }
        is ConstraintLayout.LayoutParams -> {
            (layoutParams as ConstraintLayout.LayoutParams).bottomMargin = margin
        }
    }
}

// nightMode: 0 = light, 1 = dark, anything else = follow the system
fun Context.setNightMode(nightMode: Int) {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
        // If the service is unavailable or of another type, the method returns without changing
        // anything.
        val uiManager = this.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager ?: return
        when (nightMode) {
            0 -> {
                uiManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_NO)
            }
            1 -> {
                uiManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_YES)
            }
            else -> {
                // Any value other than 0 or 1 lets the system decide.
                uiManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_AUTO)
            }
        }
    }
    else {
        // Below Android 12 the mode is set through AppCompat's process-wide default instead of the
        // system service.
        when (nightMode) {
            0 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
            1 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            }
            else -> {
                // Before Android 10 there is no system dark theme to follow, so fall back to light
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                    // Stores 0 so that the saved preference matches the light mode just applied.
                    Preferences[this].darkTheme = 0;
                }
                else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                }
            }
        }
    }
}
