package app.zentalin

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.zentalin.common.ui.Tab
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.main.EntryActivity
import java.io.File
import java.io.FileOutputStream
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
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, EntryActivity::class.java)
        var activity: Activity = Robolectric.buildActivity(EntryActivity::class.java, launch).setup().get()
        show(activity, "1-EntryActivity")
        var step = 2
        for (i in 0 until 20) {
            if (activity is TabbarActivity) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            val next = shadowOf(app).nextStartedActivity ?: continue
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<out Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
            show(activity, "$step-${type.simpleName}")
            step++
        }
        assertTrue("TabbarActivity reached, not ${activity.javaClass.name}", activity is TabbarActivity)
        val tabBar = composeRoot(activity.findViewById(R.id.navigation)) ?: error("no tab bar")
        for (tab in Tab.entries) {
            val label = app.getString(tab.label)
            val node = find(tabBar.semanticsOwner.rootSemanticsNode) { n ->
                n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true &&
                    n.config.getOrNull(SemanticsActions.OnClick) != null
            } ?: error("tab $label not in the tab bar")
            node.config[SemanticsActions.OnClick].action!!.invoke()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            show(activity, "$step-tab-${tab.name}")
            step++
        }
        assertEquals(Tab.entries.size, Tab.entries.count { t -> texts(activity).contains(app.getString(t.label)) })
    }

    private fun show(activity: Activity, name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val decor = activity.window.decorView
        val bmp = Bitmap.createBitmap(decor.width.takeIf { it > 0 } ?: 1080, decor.height.takeIf { it > 0 } ?: 1920, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bmp))
        val file = File("target/screenshots/$name.png").apply { parentFile!!.mkdirs() }
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen ${activity.javaClass.name} -> $file\n  texts: ${texts(activity)}")
    }

    private fun texts(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewRootForTest) collect(v.semanticsOwner.unmergedRootSemanticsNode, out)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    private fun collect(n: SemanticsNode, out: MutableList<String>) {
        n.config.getOrNull(SemanticsProperties.Text)?.forEach { if (it.text.isNotBlank()) out += it.text }
        n.children.forEach { collect(it, out) }
    }

    private fun composeRoot(v: View?): ViewRootForTest? {
        if (v is ViewRootForTest) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) composeRoot(v.getChildAt(i))?.let { return it }
        return null
    }

    private fun find(n: SemanticsNode, test: (SemanticsNode) -> Boolean): SemanticsNode? =
        if (test(n)) n else n.children.firstNotNullOfOrNull { find(it, test) }
}
