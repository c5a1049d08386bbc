// Stand-in for app.rive.runtime.kotlin.RiveAnimationView of app.rive:rive-android: the real view renders with
// librive-android.so, built for Android devices only, so it can't load under Robolectric. This one checks that the
// raw resource it is given is a Rive file, shows a plain empty placeholder of its laid-out size and hands playing
// to its RiveFileController, which reports play, end of a one-shot and state changes to the listeners.
package app.rive.runtime.kotlin

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.rive.runtime.kotlin.controllers.RiveFileController
import app.rive.runtime.kotlin.core.Loop

class RiveAnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val controller = RiveFileController()
    private var loop = Loop.ONESHOT

    val isPlaying: Boolean
        get() = controller.isPlaying

    /**
     * Loads the Rive file in raw resource [resId] (the placeholder has one artboard, so [artboardName] is not
     * used) and plays it with [loop] when [autoplay] is set. Throws if the resource is missing or not a Rive file.
     */
    fun setRiveResource(
        resId: Int,
        artboardName: String? = null,
        animationName: String? = null,
        stateMachineName: String? = null,
        autoplay: Boolean = true,
        loop: Loop,
    ) {
        val header = ByteArray(RIVE_HEADER.size)
        val read = resources.openRawResource(resId).use { it.read(header) }
        require(read == header.size && header.contentEquals(RIVE_HEADER)) {
            "raw resource ${resources.getResourceEntryName(resId)} is not a Rive file"
        }
        val fileName = resources.getResourceEntryName(resId)
        controller.load(RiveFileController.Animation(animationName ?: fileName, stateMachineName ?: fileName))
        this.loop = loop
        if (autoplay) play(loop)
    }

    /** Plays the loaded file from its start, with [loop] (by default the one it was loaded with). */
    fun play(loop: Loop = this.loop) {
        controller.play(loop)
    }

    fun registerListener(listener: RiveFileController.Listener) {
        controller.registerListener(listener)
    }

    private companion object {
        /** A Rive file starts with these four bytes. */
        val RIVE_HEADER = "RIVE".toByteArray(Charsets.US_ASCII)
    }
}
