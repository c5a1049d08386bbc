// Stand-in for app.rive.runtime.kotlin.controllers.RiveFileController of app.rive:rive-android (its renderer is
// native and won't load under Robolectric). It keeps the playback state of the file a RiveAnimationView loaded
// and reports it to the registered listeners on the main thread, after the call that caused it: a play reports
// notifyPlay; a one-shot ends on the next frame (nothing is rendered, so it has no length) and then reports a
// change of its state machine to ENDED_STATE followed by notifyStop; a loop plays until played again.
package app.rive.runtime.kotlin.controllers

import android.os.Handler
import android.os.Looper
import app.rive.runtime.kotlin.core.Loop
import app.rive.runtime.kotlin.core.PlayableInstance

class RiveFileController internal constructor() {

    interface Listener {
        fun notifyPlay(animation: PlayableInstance)
        fun notifyPause(animation: PlayableInstance)
        fun notifyStop(animation: PlayableInstance)
        fun notifyLoop(animation: PlayableInstance)
        fun notifyStateChanged(stateMachineName: String, stateName: String)
        fun notifyAdvance(elapsed: Float) {}
    }

    /** The animation of a loaded file, under the name it was loaded with. */
    internal class Animation(val name: String, val stateMachineName: String) : PlayableInstance {
        override fun toString() = name
    }

    private val handler = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<Listener>()
    private var animation: Animation? = null
    private var run = 0

    var isPlaying = false
        private set

    internal fun load(animation: Animation) {
        run++
        isPlaying = false
        this.animation = animation
    }

    internal fun play(loop: Loop) {
        val animation = checkNotNull(animation) { "no Rive file loaded" }
        val thisRun = ++run
        isPlaying = true
        handler.post { if (run == thisRun) listeners.toList().forEach { it.notifyPlay(animation) } }
        if (loop == Loop.ONESHOT) {
            handler.post {
                if (run != thisRun) return@post
                isPlaying = false
                listeners.toList().forEach { it.notifyStateChanged(animation.stateMachineName, ENDED_STATE) }
                listeners.toList().forEach { it.notifyStop(animation) }
            }
        }
    }

    internal fun registerListener(listener: Listener) {
        listeners.add(listener)
    }

    companion object {
        /** The state a one-shot's state machine is in once the one-shot has ended. */
        const val ENDED_STATE = "ended"
    }
}
