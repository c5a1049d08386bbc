/*
 * Base adapter for grouped, settings-style tables whose items are Ints. Each row's view type picks
 * a layout in onCreateViewHolder. Rows whose type is not a header or footer type form groups
 * between headers and footers. onBindViewHolder gives each row a single, top, centre or bottom
 * background from its neighbours, and shows a divider line only between rows of the same group.
 * LabelCellHolder finds the label and an optional line, and its subclasses add a value view;
 * header holders have neither.
 */
package app.zentalin.common.ui.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import app.zentalin.R
import app.zentalin.common.extensions.inflate
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.ViewUtil

import com.google.android.gms.maps.MapView

abstract class GroupedTableRecyclerAdapter(diffCallback: DiffUtil.ItemCallback<Int>): ListAdapter<Int, RecyclerView.ViewHolder>(diffCallback) {

    fun headerTypes(): IntArray {
        return intArrayOf(TableViewType.HEADER.id, TableViewType.HEADER_TEXT.id)
    }

    fun footerTypes(): IntArray {
        return intArrayOf(TableViewType.FOOTER.id)
    }

    /**
     * Example for header, A, B, C, footer: A gets the top background with its line shown, B gets
     * the centre one with its line shown, and C gets the bottom one with its line hidden. A lone
     * row between two headers gets the plain tableLine background and no line. Headers and footers
     * keep their own backgrounds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var showLine = false
        if (!isHeaderOrFooter(position)) {
            val viewUtil = ViewUtil.get(holder.itemView.context)
            // Pick the background from the neighbouring rows: single, top, center or bottom of a group
            showLine = position + 1 < itemCount && !isHeaderOrFooter(
                position + 1
            )
            // True when the row has a grouped neighbour on at least one side; otherwise it stands
            // alone.
            if (showLine || (position > 0 && !isHeaderOrFooter(position - 1))) {
                if (position > 0 && !isHeaderOrFooter(position - 1)) {
                    if (showLine) {
                        ViewUtil.setButtonBackground(
                            holder.itemView,
                            R.attr.tableLineCenter,
                            R.attr.tableLineCenterPressed,
                            holder.itemView.context
                        )
                    } else {
                        ViewUtil.setButtonBackground(
                            holder.itemView,
                            R.attr.tableLineBottom,
                            R.attr.tableLineBottomPressed,
                            holder.itemView.context
                        )
                        showLine = false
                    }
                } else {
                    ViewUtil.setButtonBackground(
                        holder.itemView,
                        R.attr.tableLineTop,
                        R.attr.tableLineTopPressed,
                        holder.itemView.context
                    )
                }
            } else {
                ViewUtil.setButtonBackground(
                    holder.itemView,
                    R.attr.tableLine,
                    R.attr.tableLinePressed,
                    holder.itemView.context
                )
                showLine = false
            }
        }
        // Only label-based cells carry a divider, and line may be absent from the layout. Hiding
        // it on the last row of a group keeps the group's bottom edge free of a divider.
        if (holder is LabelCellHolder) {
            val line = holder.line
            if (showLine) {
                if (line != null) line.visibility = View.VISIBLE
            } else {
                if (line != null) line.visibility = View.GONE
            }
        }
    }

    /**
     * Calls getItemViewType for a neighbour position, so overriding this changes how every row in
     * a group is shaped.
     */
    open fun isHeaderOrFooter(position: Int): Boolean {
        val viewType = getItemViewType(position)
        return footerTypes().contains(viewType) || headerTypes().contains(viewType)
    }

    /**
     * Holds the context of the most recent parent passed to onCreateViewHolder, null until the
     * first call.
     */
    var context : Context? = null
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        context = parent.context
        var viewHolder: RecyclerView.ViewHolder? = null
        if (viewType == TableViewType.TEXT.id) {
            val viewText: View = parent.inflate(R.layout.table_text_cell, false)

            viewHolder = TextCellHolder(viewText)
        } else if (viewType == TableViewType.SWITCH.id) {
            val viewText: View = parent.inflate(R.layout.table_switch_cell, false)
            viewHolder = SwitchCellHolder(viewText)
        } else if (viewType == TableViewType.IMAGE_TEXT.id) {
            val viewText: View = parent.inflate(R.layout.table_image_text_cell, false)
            viewHolder = ImageTextCellHolder(viewText)
        } else if (viewType == TableViewType.POINT_VIEW.id) {
            val viewText: View = parent.inflate(R.layout.table_point_view_cell, false)
            viewHolder = PointViewCellHolder(viewText)
        } else if (viewType == TableViewType.TEXT_MAP.id) {
            val viewText: View = parent.inflate(R.layout.table_text_map_cell, false)
            viewHolder = TextMapCellHolder(viewText)
        } else if (viewType == TableViewType.HEADER_TEXT.id) {
            val viewText: View = parent.inflate(R.layout.header_text_cell, false)
            viewHolder = HeaderTextHolder(viewText)
        } else {
            val viewText: View = parent.inflate(R.layout.base_settings_header_cell, false)
            viewHolder = HeaderHolder(viewText)
        }

        return viewHolder
    }

    /**
     * Every cell built on this holder is clickable by default, and a click only writes a debug log
     * unless a subclass overrides onClick.
     */
    open class BaseHolder internal constructor(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        init {
            view.setOnClickListener(this)
        }

        override fun  onClick(v: View) {
            Log.d("CLICK!")
        }
    }

    class ImageTextCellHolder internal constructor(view: View) : LabelCellHolder(view) {
        private val value: TextView
        private val label2: TextView
        private val image: ImageView

        init {
            value = view.findViewById(R.id.table_cell_value)
            label2 = view.findViewById(R.id.table_cell_label_2)
            image = view.findViewById(R.id.table_cell_image)
        }
    }

    open class PointViewCellHolder internal constructor(view: View) : LabelCellHolder(view) {
        private val value: PointView

        init {
            value = view.findViewById(R.id.table_cell_value)
        }
    }

    open class TextCellHolder internal constructor(view: View) : LabelCellHolder(view) {
        val value: TextView

        init {
            value = view.findViewById(R.id.table_cell_value)
        }
    }

    /**
     * Calls onCreate with no saved state as soon as the holder is built.
     */
    class TextMapCellHolder internal constructor(view: View) : TextCellHolder(view) {
        private val map: MapView

        init {
            map = view.findViewById(R.id.table_cell_map)
            map.onCreate(null)
        }
    }

    class SwitchCellHolder internal constructor(view: View) : LabelCellHolder(view) {
        private val value: Switch

        init {
            value = view.findViewById(R.id.table_cell_value)
            // Removes the row click listener that BaseHolder set, so tapping the row itself does
            // nothing.
            view.setOnClickListener(null)
        }
    }

    /**
     * line is nullable because findViewById returns null when the cell layout has no
     * table_cell_line, and onBindViewHolder checks for that.
     */
    abstract class LabelCellHolder internal constructor(view: View) : BaseHolder(view) {

        val label: TextView
        val line: LineView?

        companion object {
            private const val PHOTO_KEY = "PHOTO"
        }

        init {
            label = view.findViewById(R.id.table_cell_label)
            line = view.findViewById(R.id.table_cell_line)
        }
    }

    /**
     * Extends ViewHolder directly, not BaseHolder, so header rows get no click listener and no
     * divider line.
     */
    class HeaderHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        private val frame: ViewGroup

        init {
            frame = view.findViewById(R.id.header_frame)
        }
    }
    class HeaderTextHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        private val frame: ViewGroup
        private val label: TextView

        init {
            label = view.findViewById(R.id.header_text_label)
            frame = view.findViewById(R.id.header_frame)
        }
    }
}
