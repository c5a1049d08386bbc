/*
 * Holds the views of one edit-list row, each looked up once by id when the holder is created so
 * binding code can reuse them.
 */
package app.zentalin.calendar.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.ui.view.PointView

/**
 * The inflated layout must contain all eight ids: a missing one makes findViewById return null,
 * which fails the non-null property at construction.
 */
open class EditViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val label: TextView = view.findViewById(R.id.edit_view_label)
    val pointView: PointView = view.findViewById(R.id.edit_view_point)
    val image: ImageView = view.findViewById(R.id.edit_view_image)
    val line: View = view.findViewById(R.id.edit_view_line)
    val timesFrame: View = view.findViewById(R.id.edit_view_times_frame)
    val templateFrame: FrameLayout = view.findViewById(R.id.edit_view_template_frame)
    val startTime: TextView = view.findViewById(R.id.edit_view_time_start)
    val endTime: TextView = view.findViewById(R.id.edit_view_time_end)
}
