/*
 * Declares the two RecyclerView holder kinds for the edit list. Generic holds the label, point,
 * image, line, time and template views of a normal row and can be subclassed. JobFilter holds the
 * frame and image of a job-filter row. Because the class is sealed, code that matches on a holder
 * only has to handle these two subtypes.
 */
package app.zentalin.event.ui

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.zentalin.R
import app.zentalin.common.ui.view.LineViewEdit
import app.zentalin.common.ui.view.PointView

sealed class EditViewHolder(
    view: View,
) : RecyclerView.ViewHolder(view) {
    open class Generic(
        view: View,
    ) : EditViewHolder(view) {
        /**
         * Each view is looked up once, when the holder is built. The inflated layout must contain
         * every id, or building the holder fails because these properties are non-null.
         */
        var label: TextView = view.findViewById(R.id.edit_view_label)
        var pointView: PointView = view.findViewById(R.id.edit_view_point)
        var image: ImageView = view.findViewById(R.id.edit_view_image)
        var line: LineViewEdit = view.findViewById(R.id.edit_view_line)
        var timesFrame: View = view.findViewById(R.id.edit_view_times_frame)
        var templateFrame: FrameLayout = view.findViewById(R.id.edit_view_template_frame)
        var startTime: TextView = view.findViewById(R.id.edit_view_time_start)
        var endTime: TextView = view.findViewById(R.id.edit_view_time_end)
    }

    class JobFilter(
        view: View,
    ) : EditViewHolder(view) {
        /**
         * The frame is a ViewGroup, so it can hold child views, unlike the plain row views above.
         */
        val frame: ViewGroup = view.findViewById(R.id.edit_job_filter_frame)
        val image: ImageView = view.findViewById(R.id.edit_job_filter_image)
    }
}
