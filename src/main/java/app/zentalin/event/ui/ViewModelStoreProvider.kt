/*
 * Gives the ViewModelStore of a lazily resolved owner. The first call resolves the owner, and
 * later calls reuse that same owner.
 */
package app.zentalin.event.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

import kotlin.Lazy

class ViewModelStoreProvider(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
