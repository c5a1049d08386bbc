/*
 * Opens the fragment-based color and time keyboards from a request object: it copies the request's
 * starting values onto a new fragment, wraps the request's lambdas in the fragment's callback
 * types, then shows the fragment through the held FragmentManager. A composition local hands a
 * bridge to Compose code and defaults to null, so callers must handle having no bridge.
 */
package app.zentalin.common.ui.interop

import androidx.compose.runtime.compositionLocalOf
import androidx.fragment.app.FragmentManager
import app.zentalin.common.ui.keyboard.OnBreakCallback
import app.zentalin.common.ui.keyboard.OnDayCallback
import app.zentalin.common.ui.keyboard.OnStartEndCallback
import app.zentalin.common.ui.keyboard.TimeKeyboardFragment
import app.zentalin.templates.ui.ColorKeyboardFragment

class LegacyCardBridge(
    private val fragmentManager: FragmentManager
) {
    fun showCard(request: ShowLegacyCardRequest){
        when(request){
            is ShowLegacyCardRequest.ColorKeyboard -> {
                val frag = ColorKeyboardFragment().apply {
                    this.color = request.color
                    this.abbreviation = request.abbreviation
                }
                // The listener only forwards each chosen color string to the request, so the
                // request's lambda receives every change the fragment reports.
                frag.onColorChanged = object : ColorKeyboardFragment.OnColorChanged {
                    override fun colorChanged(color: String) {
                        request.onColorChanged(color)
                    }
                }

                frag.show(fragmentManager, frag.fragmentUuid)
            }
            is ShowLegacyCardRequest.ShowTimeKeyboard -> {
                val frag = TimeKeyboardFragment()
                frag.mode = request.mode
                frag.initalSection = request.initialSection

                // Each optional value is applied only when the request holds one, so a null
                // template, break or event leaves the fragment's defaults in place.
                request.template?.let { frag.updateTemplate(it) }
                request.br?.let { frag.updateBreak(it) }
                request.event?.let { frag.updateEvent(it) }

                // A callback is installed only when the request supplies that lambda; otherwise
                // the fragment's callback field keeps its default.
                request.onStartEndChanged?.let {
                    frag.startEndCallback = OnStartEndCallback{start, end ->
                        request.onStartEndChanged.invoke(start, end)
                    }
                }

                request.onBreakChanged?.let {
                    frag.breakCallback = OnBreakCallback { start, duration, interrupted ->
                        request.onBreakChanged.invoke(start, duration, interrupted)
                    }
                }

                request.onDayChanged?.let {
                    frag.dayCallback = OnDayCallback { start, end, startDay, endDay ->
                        request.onDayChanged.invoke(start, end, startDay, endDay)
                    }
                }

                // The tag is the fragment's own fragmentUuid.
                frag.show(fragmentManager, frag.fragmentUuid)

            }
        }
    }
}

val LocalLegacyCardBridge = compositionLocalOf<LegacyCardBridge?> { null }
