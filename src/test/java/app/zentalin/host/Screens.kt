package app.zentalin.host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.util.ReflectionHelpers

/** What the tests see of a screen, as a user would: its texts (Views and Compose), taps on them, typing, screenshots. */
object Screens {

    /** The device's "animator duration scale" off, as on a test device: endless shimmers would keep the looper busy. */
    fun noAnimations() =
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)

    fun idle(millis: Long = 0) {
        if (millis > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Lets [millis] of main-looper time pass, task by task and a bounded number of tasks per step (a shown Compose
     * popup polls its position in an endless chain of tasks), then lays out Compose in every window, as drawing would
     * (Robolectric draws no window).
     */
    fun settle(millis: Long = 300) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = SystemClock.uptimeMillis() + millis
        while (true) {
            var tasks = 0
            while (!looper.isIdle && tasks++ < 300) looper.runOneTask()
            val now = SystemClock.uptimeMillis()
            if (now >= end) break
            ShadowSystemClock.advanceBy(Duration.ofMillis(minOf(16L, end - now)))
        }
        windows().forEach { w -> composeRoots(w).forEach { it.measureAndLayoutForTest() } }
    }

    /** Lets time pass ([settle]) until [done] holds; real time too, as the app's own threads (Room, network) answer. */
    fun waitUntil(seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            settle(50)
            if (done()) return
            check(System.currentTimeMillis() < end) { "not within $seconds s; shown: ${texts()}" }
            Thread.sleep(20)
        }
    }

    /** Root views of every window shown (the activity, dialogs, sheets, popups), oldest first. */
    fun windows(): List<View> =
        ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").filter { it.isShown }

    /** Shown texts of every window. */
    fun texts(): List<String> = windows().flatMap { texts(it) }

    /** Shown texts of the activity's window, Views and Compose semantics both. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    fun texts(root: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewRootForTest) collect(v.semanticsOwner.unmergedRootSemanticsNode, out)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    private fun collect(n: SemanticsNode, out: MutableList<String>) {
        n.config.getOrNull(SemanticsProperties.Text)?.forEach { if (it.text.isNotBlank()) out += it.text }
        n.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotBlank()) out += it.text }
        n.children.forEach { collect(it, out) }
    }

    fun composeRoots(v: View): List<ViewRootForTest> = when {
        !v.isShown -> emptyList()
        v is ViewRootForTest -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { composeRoots(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun find(n: SemanticsNode, test: (SemanticsNode) -> Boolean): SemanticsNode? =
        if (test(n)) n else n.children.firstNotNullOfOrNull { find(it, test) }

    /** Taps the first shown thing labelled [text]: a clickable Compose node (merged tree) or a View (or its clickable parent). */
    fun tap(activity: Activity, text: String): Boolean = tap(activity.window.decorView, text)

    fun tap(root: View, text: String): Boolean = click(root, text).also { if (it) idle() }

    /** Taps [text] in the top-most window that shows it (waiting for it), then lets 500 ms pass. */
    fun tap(text: String) {
        waitUntil { windows().asReversed().any { click(it, text) } }
        settle(500)
    }

    /** Types [texts] into the text fields of the top-most window that has one, in their order on screen. */
    fun type(vararg texts: String) {
        val fields = windows().asReversed().map { w -> composeRoots(w).flatMap { fields(it.semanticsOwner.rootSemanticsNode) } }
            .firstOrNull { it.isNotEmpty() } ?: error("no text field in ${texts()}")
        fields.zip(texts).forEach { (field, text) -> field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text)) }
        settle()
    }

    private fun fields(n: SemanticsNode): List<SemanticsNode> =
        listOfNotNull(n.takeIf { it.config.getOrNull(SemanticsActions.SetText) != null }) + n.children.flatMap { fields(it) }

    private fun click(root: View, text: String): Boolean {
        for (compose in composeRoots(root)) {
            val node = find(compose.semanticsOwner.rootSemanticsNode) { n ->
                n.config.getOrNull(SemanticsActions.OnClick) != null &&
                    (n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true ||
                        n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true)
            }
            if (node != null) return true.also { node.config[SemanticsActions.OnClick].action!!.invoke() }
        }
        fun viewWith(v: View): View? {
            if (!v.isShown) return null
            if (v is TextView && v.text.toString() == text) return v
            if (v.contentDescription?.toString() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) viewWith(v.getChildAt(i))?.let { return it }
            return null
        }
        var v: View? = viewWith(root) ?: return false
        while (v != null && !v.isClickable) v = v.parent as? View
        if (v == null) return false
        v.performClick()
        return true
    }

    /** Writes the window to target/screenshots/[name].png (native graphics) and prints its texts. */
    fun shot(activity: Activity, name: String) {
        idle()
        val decor = activity.window.decorView
        val bmp = Bitmap.createBitmap(decor.width.takeIf { it > 0 } ?: 1080, decor.height.takeIf { it > 0 } ?: 1920, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bmp))
        val file = File("target/screenshots/$name.png").apply { parentFile!!.mkdirs() }
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen ${activity.javaClass.name} -> $file\n  texts: ${texts(activity)}")
    }
}
