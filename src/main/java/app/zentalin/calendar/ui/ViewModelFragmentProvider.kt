/*
 * Function object that returns, on every call, the fragment it was built with.
 */
package app.zentalin.calendar.ui

import androidx.fragment.app.Fragment

class ViewModelFragmentProvider(
    private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
