// Stand-in for app.rive.runtime.kotlin.core.PlayableInstance of app.rive:rive-android (its renderer is native and
// won't load under Robolectric; see RiveAnimationView): what a RiveFileController.Listener is told about.
package app.rive.runtime.kotlin.core

/** An animation (or state machine) of a loaded Rive file that can be played. */
interface PlayableInstance
