package app.zentalin.notification

import androidx.core.os.bundleOf
import androidx.datastore.preferences.core.Preferences
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Places a home-screen widget of [receiver] under [id], as the launcher does (bound, with its size in the options).
 * The app draws widgets from background threads: each drawing makes new views (as a launcher's own copy would), so
 * Robolectric doesn't reapply it onto the views a test is reading on the main thread.
 */
internal fun placeWidget(receiver: Class<*>, id: Int, widthDp: Int = 320, heightDp: Int = 230) {
    val app = RuntimeEnvironment.getApplication()
    val widgets = AppWidgetManager.getInstance(app)
    val component = ComponentName(app, receiver)
    shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true)
    shadowOf(widgets).addBoundWidget(id, AppWidgetProviderInfo().apply {
        provider = component
        providerInfo = app.packageManager.getReceiverInfo(component, 0)
    })
    widgets.updateAppWidgetOptions(id, bundleOf(
        AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH to widthDp, AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH to widthDp,
        AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT to heightDp, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT to heightDp,
    ))
}

/**
 * Keeps this explicit broadcast to its named receiver, as Android delivers it. Robolectric also hands it to every
 * receiver whose filter has its action, so another widget kind would draw itself onto the ids; a data uri, which no
 * manifest filter takes, leaves only the match by class. The receivers read no data.
 */
internal fun Intent.toItsReceiverOnly(): Intent = setData(Uri.parse("explicit:" + component!!.className))

/** The texts the home screen shows for widget [id] (its RemoteViews applied), or null before the first drawing. */
internal fun widgetTexts(id: Int): List<String>? {
    fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
    return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id)?.let(::texts)
}

/** The widget's Glance state (its DataStore preferences). */
internal fun widgetState(id: Int): Preferences = runBlocking {
    val app = RuntimeEnvironment.getApplication()
    getAppWidgetState(app, PreferencesGlanceStateDefinition, GlanceAppWidgetManager(app).getGlanceIdBy(id))
}

/** Taps [text] on widget [id] as shown on the home screen: the click reaches its nearest clickable view. */
internal fun tapWidgetText(id: Int, text: String) {
    fun find(v: View): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    var v = find(shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id)) ?: error("$text not on widget $id")
    while (!v.hasOnClickListeners()) v = v.parent as? View ?: error("$text on widget $id is not clickable")
    v.performClick()
}
