/*
 * Lets a DragLayout's owner decide whether a child touched at x, y may be dragged.
 */
package app.zentalin.view

import android.view.View

interface DragLayoutCallback {
    fun shouldCaptureView(child: View, x: Int, y: Int): Boolean
}
