/*
 * Builds grouped-table rows for a RecyclerView from a flat list of mixed items. onCreateViewHolder
 * maps each view-type id to a cell layout and its holder. onBindViewHolder styles each row that is
 * not a header or footer by checking its neighbours, so a run of cells between headers or footers
 * draws as one block with a top, center and bottom piece. Subclasses supply the items and
 * getItemViewType. This base only sets backgrounds and the divider line.
 */
package app.zentalin.view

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
import app.zentalin.inflate
import app.zentalin.util.Log
import app.zentalin.util.ViewUtil
import com.google.android.gms.maps.MapView

/**
 * Abstract base class for adapters handling grouped table recyclerview inflation and binding
 *
 */
abstract class GroupedTableRecyclerAdapter<M>(diffCallback: DiffUtil.ItemCallback<Any>) :
  ListAdapter<Any, RecyclerView.ViewHolder>(diffCallback) {
  /**
   * Registers itself as the row's click listener when built, so cells react to taps unless a
   * subclass clears the listener; the base onClick only logs.
   */
  open class BaseHolder(view : View) : RecyclerView.ViewHolder(view), View.OnClickListener {
    init {
      view.setOnClickListener(this)
    }

    override fun onClick(v: View) {
      Log.d("CLICK!")
    }
  }

  /**
   * Built for every view type without its own branch in onCreateViewHolder, such as the HEADER and
   * FOOTER ids.
   */
  class HeaderHolder(view : View) : RecyclerView.ViewHolder(view) {
    private val frame = view.findViewById<ViewGroup>(R.id.header_frame)
  }

  class HeaderTextHolder(view : View) : RecyclerView.ViewHolder(view) {
    val label = view.findViewById<TextView>(R.id.header_text_label)
    private val frame = view.findViewById<ViewGroup>(R.id.header_frame)
  }

  /**
   * Shared by all cell holders; line is read with a safe call, so a layout without the divider
   * view is tolerated.
   */
  abstract class LabelCellHolder(view: View) : BaseHolder(view) {
    companion object {
      private const val PHOTO_KEY = "PHOTO"
    }

    val label = view.findViewById<TextView>(R.id.table_cell_label)
    val line = view.findViewById<LineView>(R.id.table_cell_line)
  }

  class SwitchCellHolder(view: View) : LabelCellHolder(view) {
    val value = view.findViewById<Switch>(R.id.table_cell_value)

    /**
     * Runs after BaseHolder's init, so clearing the listener here undoes the row-wide click for
     * switch cells.
     */
    init {
      view.setOnClickListener(null)
    }
  }

  class ImageTextCellHolder(view: View) : LabelCellHolder(view) {
    val value = view.findViewById<TextView>(R.id.table_cell_value)
    val label2 = view.findViewById<TextView>(R.id.table_cell_label_2)
    val image = view.findViewById<ImageView>(R.id.table_cell_image)
  }

  open class TextCellHolder(view: View) : LabelCellHolder(view) {
    val value = view.findViewById<TextView>(R.id.table_cell_value)
  }

  open class PointViewCellHolder(view: View) : LabelCellHolder(view) {
    val value = view.findViewById<PointView>(R.id.table_cell_value)
  }

  class TextMapCellHolder(view: View) : TextCellHolder(view) {
    val map : MapView = view.findViewById(R.id.table_cell_map)
    init {
      // MapView needs its lifecycle forwarded; without onCreate it shows nothing, and null means
      // no saved state.
      map.onCreate(null)
    }
  }

  /**
   * Set from the parent on each onCreateViewHolder; it stays null until the first holder is
   * created.
   */
  var context: Context? = null
    private set

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    context = parent.context

    return when (viewType) {
      TableViewType.TEXT.id -> TextCellHolder(inflate(parent, R.layout.table_text_cell, false))
      TableViewType.SWITCH.id -> SwitchCellHolder(inflate(parent, R.layout.table_switch_cell, false))
      TableViewType.IMAGE_TEXT.id -> ImageTextCellHolder(inflate(parent, R.layout.table_image_text_cell, false))
      TableViewType.POINT_VIEW.id -> PointViewCellHolder(inflate(parent, R.layout.table_point_view_cell, false))
      TableViewType.TEXT_MAP.id -> TextMapCellHolder(inflate(parent, R.layout.table_text_map_cell, false))
      TableViewType.HEADER_TEXT.id -> HeaderTextHolder(inflate(parent, R.layout.header_text_cell, false))
      else -> HeaderHolder(inflate(parent, R.layout.base_settings_header_cell, false))
    }
  }

  fun headerTypes() = intArrayOf(TableViewType.HEADER.id, TableViewType.HEADER_TEXT.id)
  fun footerTypes() = intArrayOf(TableViewType.FOOTER.id)

  /**
   * Open so subclasses can treat more view types as section breaks; it decides where rounded
   * blocks start and end.
   */
  open fun isHeaderOrFooter(position: Int): Boolean {
    val type = getItemViewType(position)
    return footerTypes().contains(type) || headerTypes().contains(type)
  }

  /**
   * Example with items [Header, A, B, C, Footer]: A has a header before it, so it gets the top
   * background. B has cells on both sides, so it gets center. C has a footer after it, so it gets
   * bottom. A lone cell between two headers gets the full tableLine background. Dividers show
   * under A and B only.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // bind the ends of each section to calculate rounded corners
    var showSmallDivider = false
    if (!isHeaderOrFooter(position)) {
      ViewUtil.get(holder.itemView.context)

      val nextPosition = position + 1
      val previousPosition = position - 1

      // The bounds check keeps the last item from asking for the view type of a position past the
      // end.
      val next: Boolean = nextPosition < itemCount && !isHeaderOrFooter(nextPosition)
      val previous: Boolean = position > 0 && !isHeaderOrFooter(previousPosition)

      // the divider is shown when another cell of the same section follows
      showSmallDivider = next

      when {
        !next && !previous -> ViewUtil.setButtonBackground(
          holder.itemView,
          R.attr.tableLine,
          R.attr.tableLinePressed,
          holder.itemView.context
        )
        !previous -> ViewUtil.setButtonBackground(
          holder.itemView,
          R.attr.tableLineTop,
          R.attr.tableLineTopPressed,
          holder.itemView.context
        )
        next -> // center
          ViewUtil.setButtonBackground(
            holder.itemView,
            R.attr.tableLineCenter,
            R.attr.tableLineCenterPressed,
            holder.itemView.context
          )
        else -> {
          // last
          ViewUtil.setButtonBackground(
            holder.itemView,
            R.attr.tableLineBottom,
            R.attr.tableLineBottomPressed,
            holder.itemView.context
          )
        }
      }
    }

    // Visibility is set in both branches because holders are recycled; a holder that once showed
    // the divider must hide it when it lands on a section's last row or on a header.
    if (holder is LabelCellHolder) {
      if (showSmallDivider) {
        holder.line?.visibility = View.VISIBLE
      } else {
        holder.line?.visibility = View.GONE
      }
    }
  }
}
