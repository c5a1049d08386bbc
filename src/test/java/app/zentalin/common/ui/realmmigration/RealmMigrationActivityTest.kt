package app.zentalin.common.ui.realmmigration

import android.content.Intent
import android.net.Uri
import app.zentalin.R
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.host.Screens
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * An update from the Realm version: the launcher opens the migration screen; Realm's native library can't load here,
 * so the migration fails, the screen says so, and its button mails an error report with the old database attached.
 */
@RunWith(RobolectricTestRunner::class)
class RealmMigrationActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    @After
    fun removeOldDatabase() {
        File(context.filesDir, "Zentalin").delete()
    }

    @Test
    fun dueMigrationOpensTheScreenWhichReportsTheFailure() {
        Screens.noAnimations()
        File(context.filesDir, "Zentalin").writeText("realm file of an older version")
        Robolectric.buildActivity(LauncherActivity::class.java, Intent(context, LauncherActivity::class.java)).setup()
        val next = shadowOf(context).nextStartedActivity
        assertEquals(RealmMigrationActivity::class.java.name, next.component!!.className)

        val screen = Robolectric.buildActivity(RealmMigrationActivity::class.java, next).setup().get()
        val button = context.getString(R.string.migration_error_button) + "*"
        Screens.waitUntil { button in Screens.texts(screen) } // the migration runs on the app's IO threads
        assertTrue(Screens.texts(screen).toString(), context.getString(R.string.migration_error_text) in Screens.texts(screen))

        assertTrue(Screens.tap(screen, button))
        Screens.waitUntil { shadowOf(context).peekNextStartedActivity() != null }
        val chooser = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("Migration Error Report", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val attached = mail.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(context.packageName + ".fileprovider", attached.authority)
    }
}
