/*
 * Base fragment for template screens, with an optional scroll-offset listener and a sort hook that
 * does nothing unless overridden.
 */
package app.zentalin.templates.ui

import androidx.fragment.app.Fragment

open class TemplatesFragmentBase : Fragment() {
    var offsetListener: TemplatesRootFragment.OnScollOffsetChanged? = null

    open fun updateSort(sortEnabled: Boolean) {}
}
