// Stand-in for app.rive.runtime.kotlin.RiveInitializer of app.rive:rive-android, the androidx.startup Initializer
// that loads Rive's native renderer. The stand-in RiveAnimationView renders nothing, so there is nothing to load.
package app.rive.runtime.kotlin

import android.content.Context
import androidx.startup.Initializer

class RiveInitializer : Initializer<Unit> {

    override fun create(context: Context) {}

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
