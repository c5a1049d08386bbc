package app.zentalin.templates.ui

import android.os.Looper
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import app.zentalin.host.Screens
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

/**
 * What the Shifts tests see across every window (activity, sheets, dialogs, popovers), on top of host.Screens.
 * Time passes only in [settle]: the looper runs a bounded number of tasks per step, since a shown Compose popup polls
 * its position in an endless chain of tasks; real time passes too, as Room answers on its own threads.
 */
internal object ShiftsUi {

    /** Root views of every window, top-most last. */
    fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (views.get(global.getMethod("getInstance").invoke(null)) as List<View>).toList()
    }

    fun texts(): List<String> = roots().flatMap { Screens.texts(it) }

    /** Taps the clickable Compose node labelled [text] (text or content description) in the top-most window showing one. */
    fun tap(text: String): Boolean = click { n ->
        n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true ||
            n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true
    }

    /** Taps the last shown Compose node whose click label is [label] (icon buttons without text). */
    fun tapLabelled(label: String): Boolean = nodes { it.config.getOrNull(SemanticsActions.OnClick)?.label == label }
        .lastOrNull()?.let { it.config[SemanticsActions.OnClick].action!!.invoke(); true } ?: false

    fun countLabelled(label: String): Int = nodes { it.config.getOrNull(SemanticsActions.OnClick)?.label == label }.size

    /** Taps the [action] of the row (a swipe option, a checkbox…) that also shows [row]. */
    fun tapInRow(row: String, action: String): Boolean {
        fun has(n: SemanticsNode, text: String): Boolean =
            n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true || n.children.any { has(it, text) }
        for (compose in roots().reversed().flatMap { Screens.composeRoots(it) }) {
            var n = compose.semanticsOwner.rootSemanticsNode
            if (!has(n, row)) continue
            while (true) n = n.children.firstOrNull { has(it, row) && has(it, action) } ?: break
            val target = Screens.find(n) { c ->
                c.config.getOrNull(SemanticsActions.OnClick) != null && has(c, action) && !has(c, row)
            } ?: return false
            target.config[SemanticsActions.OnClick].action!!.invoke()
            return true
        }
        return false
    }

    /** Types into the text field of the top-most window that has one. */
    fun setText(text: String): Boolean {
        val field = roots().reversed().flatMap { Screens.composeRoots(it) }.firstNotNullOfOrNull { compose ->
            Screens.find(compose.semanticsOwner.rootSemanticsNode) { it.config.getOrNull(SemanticsActions.SetText) != null }
        } ?: return false
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        return true
    }

    /** Lets [millis] pass on the looper, then steps on (with real time) and lays Compose out until [done]. */
    fun settle(millis: Long = 0, done: () -> Boolean): Boolean {
        pump(millis)
        repeat(100) {
            pump(50)
            roots().forEach { r -> Screens.composeRoots(r).forEach { it.measureAndLayoutForTest() } }
            if (done()) return true
            Thread.sleep(20)
        }
        return false.also { println("texts: " + texts()) }
    }

    private fun pump(millis: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        var elapsed = 0L
        while (true) {
            var tasks = 0
            while (!looper.isIdle && tasks++ < 300) looper.runOneTask()
            if (elapsed >= millis) return
            val step = minOf(16L, millis - elapsed)
            ShadowSystemClock.advanceBy(Duration.ofMillis(step))
            elapsed += step
        }
    }

    private fun click(test: (SemanticsNode) -> Boolean): Boolean {
        for (compose in roots().reversed().flatMap { Screens.composeRoots(it) }) {
            val node = Screens.find(compose.semanticsOwner.rootSemanticsNode) {
                it.config.getOrNull(SemanticsActions.OnClick) != null && test(it)
            } ?: continue
            node.config[SemanticsActions.OnClick].action!!.invoke()
            return true
        }
        return false
    }

    private fun nodes(test: (SemanticsNode) -> Boolean): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) {
            if (test(n)) out += n
            n.children.forEach { walk(it) }
        }
        roots().flatMap { Screens.composeRoots(it) }.forEach { walk(it.semanticsOwner.rootSemanticsNode) }
        return out
    }
}
