/*
 * Wraps an untyped producer as a ViewModelStoreOwner producer by casting its result; a result that
 * is not an owner throws ClassCastException.
 */
package app.zentalin.calendar.ui

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelOwnerProvider(
    private val ownerProducer: () -> Any,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer() as ViewModelStoreOwner
    }
}
