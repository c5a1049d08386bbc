/*
 * Exercises the More tab inside a full TabbarActivity: a settings row that shows its value and
 * opens its screen, the Support row's long-press diagnostics mail, and the question box driven by
 * Preferences.questionPage. moreTab builds the tab bar, waits, taps More and waits again, so each
 * test starts with the settings list laid out. Preferences are set before moreTab when the list
 * must show them on first draw. Started activities are read from the application's shadow queue.
 * The diagnostics archive is checked through the app's file provider and then opened from the
 * cache directory.
 */
package app.zentalin.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.IntentCompat
import app.zentalin.R
import app.zentalin.common.ui.Tab
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Preferences
import app.zentalin.host.Screens
import java.io.File
import java.util.zip.ZipInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The More tab (SettingsFragment in TabbarActivity): its rows, the support mail and the question box. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp")
class SettingsFragmentTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Screens.noAnimations()
    }

    private fun moreTab(): Activity {
        val tabbar = Robolectric.buildActivity(TabbarActivity::class.java, Intent(app, TabbarActivity::class.java)).setup().get()
        // Half a second lets the tab bar's first layout and its posted work finish before the More
        // tab is tapped.
        Screens.idle(500)
        assertTrue(Screens.tap(tabbar, app.getString(R.string.More)))
        Screens.idle(500)
        return tabbar
    }

    /**
     * Depth-first search for a visible TextView with exactly this text; a hidden view returns null
     * at once, so text inside gone or invisible parents is never matched.
     */
    private fun shown(root: View, text: String): View? = when {
        !root.isShown -> null
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { shown(root.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun aRowShowsItsValueAndOpensItsScreen() {
        // The weekday is stored before the tab is built, so the row shows Monday on first draw.
        CalUtil.get(app).updateFirstWeekday(CalUtil.MONDAY)
        val tabbar = moreTab()
        assertTrue(Screens.texts(tabbar).contains(CalUtil.get(app).stringForWeekDay(CalUtil.MONDAY)))
        assertTrue(Screens.tap(tabbar, app.getString(R.string.start_week_on)))
        assertEquals(WeekdayActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun longPressOnSupportMailsTheDiagnosticsThroughTheFileProvider() {
        Preferences.get(app).darkTheme = 0
        val tabbar = moreTab()
        var row = shown(tabbar.window.decorView, app.getString(R.string.Support))!!
        // The label's TextView does not take the long press itself, so the loop climbs parents
        // until it finds the view that does.
        while (!row.isLongClickable) row = row.parent as View
        row.performLongClick()
        var chooser: Intent? = null
        // Drains the started-activity queue until a chooser appears and keeps it in chooser; any
        // other intents taken off the queue on the way are dropped.
        Screens.waitUntil { generateSequence { shadowOf(app).nextStartedActivity }.any { it.action == Intent.ACTION_CHOOSER && run { chooser = it; true } } }

        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val mail = IntentCompat.getParcelableExtra(chooser!!, Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(listOf(Constants.ZENTALIN_SUPPORT_EMAIL), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // The read grant lets the chosen mail app open the content uri.
        assertTrue(mail.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val zip = IntentCompat.getParcelableExtra(mail, Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("${app.packageName}.fileprovider", zip.authority)
        // The provider serves the archive under its name (the mail app reads it through the uri).
        val served = app.contentResolver.query(zip, null, null, null, null)!!.use { c ->
            c.moveToFirst()
            // The provider's cursor gives the display name and byte size, which are compared below
            // with the file itself.
            c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)) to c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE))
        }
        // The archive is expected in the cache directory under the name the provider serves.
        val file = File(app.cacheDir, served.first)
        assertEquals(file.length(), served.second)
        // Reads entry names until nextEntry returns null.
        val entries = ZipInputStream(file.inputStream()).use { z -> generateSequence { z.nextEntry?.name }.toList() }
        assertTrue(entries.toString(), entries.any { it.startsWith("Preferences/") && it.endsWith(".xml") })
        assertTrue(entries.toString(), entries.any { it.startsWith("Databases/") })
    }

    @Test
    fun questionBoxAsksForFeedbackAfterANoAndGoesAwayWhenAnswered() {
        val prefs = Preferences.get(app)
        // Page 1 makes the box show its first question when the tab opens.
        prefs.questionPage = 1
        val tabbar = moreTab()
        assertTrue(Screens.texts(tabbar).contains(app.getString(R.string.are_you_happy_with_the_app)))

        tabbar.findViewById<View>(R.id.settings_question_negative).performClick()
        Screens.idle()
        // Answering no moves the box to page 3, the feedback request.
        assertEquals(3, prefs.questionPage)
        assertTrue(Screens.texts(tabbar).contains(app.getString(R.string.would_you_mind_giving_me_some_feedback)))

        tabbar.findViewById<View>(R.id.settings_question_positive).performClick()
        Screens.idle()
        val mail = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        // Answering the feedback request sets questionAsked, and the box disappears.
        assertTrue(prefs.questionAsked)
        assertFalse(Screens.texts(tabbar).contains(app.getString(R.string.would_you_mind_giving_me_some_feedback)))
    }

    @Test
    fun questionBoxDueWhileAnotherTabShowsComesBackWithTheRowsInOrder() {
        val prefs = Preferences.get(app)
        val tabbar = moreTab()
        assertTrue(Screens.tap(tabbar, app.getString(Tab.Reports.label)))
        // The page is set while another tab is showing, so the More tab must rebuild its list when
        // it comes back.
        prefs.questionPage = 1
        assertTrue(Screens.tap(tabbar, app.getString(Tab.More.label)))
        Screens.idle(500)
        val texts = Screens.texts(tabbar)
        assertTrue(texts.contains(app.getString(R.string.are_you_happy_with_the_app)))
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.Holidays)))
        // Exactly one start_week_on row must be shown, so showing the box must not duplicate rows.
        assertEquals(texts.toString(), 1, texts.count { it == app.getString(R.string.start_week_on) })
    }
}
