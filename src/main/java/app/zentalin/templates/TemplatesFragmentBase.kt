package app.zentalin.templates

import androidx.fragment.app.Fragment

/**
 * A simple superclass for all TemplatesFragments.
 */
open class TemplatesFragmentBase: Fragment() {
    /**
     * Does nothing by default, so subclasses without sorting need not override it.
     */
    open fun updateSort(sortEnabled: Boolean) {}
    var offsetListener: TemplatesRootFragment.OnScollOffsetChanged? = null
}
