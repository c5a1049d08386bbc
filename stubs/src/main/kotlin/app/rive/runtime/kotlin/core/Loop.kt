// Stand-in for app.rive.runtime.kotlin.core.Loop of app.rive:rive-android (its renderer is native and won't load
// under Robolectric; see RiveAnimationView): how a played animation repeats.
package app.rive.runtime.kotlin.core

enum class Loop {
    /** Plays once and stops at its end. */
    ONESHOT,

    /** Starts again at its end until it is stopped. */
    LOOP,
}
