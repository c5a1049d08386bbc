package app.zentalin.common.ui.realmmigration

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.platform.AndroidUiDispatcher
import app.zentalin.R
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.host.Screens
import app.zentalin.main.di.initAppModule
import java.io.File
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * An update from the Realm version: the launcher opens the migration screen; Realm's native library can't load here,
 * so the migration fails, the screen says so, and its button mails an error report with the old database attached.
 */
@RunWith(RobolectricTestRunner::class)
class RealmMigrationActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Application.onCreate's push-token upload throws here (no FirebaseApp under the host), and that cancels the app
     * module's scope, which this job needs: a fresh module stands for a process where the upload doesn't fail.
     */
    @Before
    fun freshAppScope() = initAppModule(context, force = true)

    /** Robolectric drops the looper's queue between tests, so Compose's UI dispatcher may still count a dispatch as posted: post it anew. */
    @Before
    fun wakeComposeDispatcher() {
        (AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher).let { ui ->
            ReflectionHelpers.setField(ui, "scheduledTrampolineDispatch", false)
            ReflectionHelpers.setField(ui, "scheduledFrameDispatch", false)
            ui.dispatch(EmptyCoroutineContext, Runnable {})
        }
    }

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
        for (i in 0 until 100) {
            if (button in Screens.texts(screen)) break
            Thread.sleep(50) // the migration runs on the app's IO threads
            Screens.idle(100)
        }
        assertTrue(Screens.texts(screen).toString(), context.getString(R.string.migration_error_text) in Screens.texts(screen))

        assertTrue(Screens.tap(screen, button))
        for (i in 0 until 50) if (shadowOf(context).peekNextStartedActivity() == null) { Thread.sleep(50); Screens.idle(100) }
        val chooser = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("Migration Error Report", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val attached = mail.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(context.packageName + ".fileprovider", attached.authority)
    }
}
