package app.zentalin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.zentalin.common.ui.Tab
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.host.Screens
import app.zentalin.main.EntryActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as Android would (README, "Start the app"): Robolectric creates the Application from the manifest,
 * the launcher activity starts, and time passes on the main looper; each activity that the app itself starts is
 * launched in turn. Every screen reached is shot to target/screenshots/ and its texts printed; then each tab of
 * TabbarActivity is tapped through the app's own tab bar. The host's part only: no app state is set here.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun startsFromTheLauncherAndShowsEachTab() {
        // The device's developer setting "animator duration scale" off, as on a test device: endless animations
        // (loading shimmers) would otherwise keep the main looper busy forever.
        Screens.noAnimations()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, EntryActivity::class.java)
        var activity: Activity = Robolectric.buildActivity(EntryActivity::class.java, launch).setup().get()
        Screens.shot(activity, "1-EntryActivity")
        var step = 2
        for (i in 0 until 20) {
            if (activity is TabbarActivity) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            val next = shadowOf(app).nextStartedActivity ?: continue
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<out Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
            Screens.shot(activity, "$step-${type.simpleName}")
            step++
        }
        assertTrue("TabbarActivity reached, not ${activity.javaClass.name}", activity is TabbarActivity)
        val tabBar = Screens.composeRoots(activity.findViewById(R.id.navigation)).firstOrNull() ?: error("no tab bar")
        for (tab in Tab.entries) {
            val label = app.getString(tab.label)
            val node = Screens.find(tabBar.semanticsOwner.rootSemanticsNode) { n ->
                n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true &&
                    n.config.getOrNull(SemanticsActions.OnClick) != null
            } ?: error("tab $label not in the tab bar")
            node.config[SemanticsActions.OnClick].action!!.invoke()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Screens.shot(activity, "$step-tab-${tab.name}")
            step++
        }
        assertEquals(Tab.entries.size, Tab.entries.count { t -> Screens.texts(activity).contains(app.getString(t.label)) })
    }
}
