/*
 * Function object that returns the activity's default ViewModelProvider.Factory, read from the
 * activity each time it is invoked.
 */
package app.zentalin.common.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class ViewModelFactoryProducer(
    private val activity: ComponentActivity,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
