/*
 * Lets the owner decide whether DragLayout may capture a view at a touch point.
 */
package app.zentalin.common.ui.view

import android.view.View

interface DragLayoutCallback {
    fun shouldCaptureView(view: View, x: Int, y: Int): Boolean
}
