/*
 * Returns the ViewModelStore of an owner resolved lazily; the first invoke forces the Lazy, so the
 * owner is looked up only once a store is needed.
 */
package app.zentalin.calendar.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

class ViewModelStoreProvider(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
