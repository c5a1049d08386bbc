package app.zentalin.templates.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.zentalin.host.Screens

/** What the Shifts tests do across every window (activity, sheets, dialogs, popovers), on top of host.Screens. */
internal object ShiftsUi {

    /** Taps the last shown Compose node whose click label is [label] (icon buttons without text). */
    fun tapLabelled(label: String): Boolean = nodes { it.config.getOrNull(SemanticsActions.OnClick)?.label == label }
        .lastOrNull()?.let { it.config[SemanticsActions.OnClick].action!!.invoke(); true } ?: false

    fun countLabelled(label: String): Int = nodes { it.config.getOrNull(SemanticsActions.OnClick)?.label == label }.size

    /** Taps the [action] of the row (a swipe option, a checkbox…) that also shows [row]. */
    fun tapInRow(row: String, action: String): Boolean {
        fun has(n: SemanticsNode, text: String): Boolean =
            n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true || n.children.any { has(it, text) }
        for (compose in Screens.windows().reversed().flatMap { Screens.composeRoots(it) }) {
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

    private fun nodes(test: (SemanticsNode) -> Boolean): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) {
            if (test(n)) out += n
            n.children.forEach { walk(it) }
        }
        Screens.windows().flatMap { Screens.composeRoots(it) }.forEach { walk(it.semanticsOwner.rootSemanticsNode) }
        return out
    }
}
