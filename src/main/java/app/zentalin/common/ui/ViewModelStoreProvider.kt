/*
 * Returns the given activity's viewModelStore on each invocation, as a function-typed store
 * provider.
 */
package app.zentalin.common.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProvider(private val activity: ComponentActivity) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
