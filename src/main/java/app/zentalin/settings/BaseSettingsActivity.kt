/*
 * Base activity for settings screens that show a list of BaseTableCell rows in a RecyclerView. The
 * nested adapter maps each cell's type id to a layout and holder. Subclasses hook in at four
 * points: a custom holder factory, a bind callback, extra header/footer positions, and a
 * decoration callback that runs last. onBindViewHolder groups consecutive non-header, non-footer
 * rows. It gives them top, center, bottom or single backgrounds and shows a separator line under
 * every row except the last of a group.
 */
package app.zentalin.settings

import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.extensions.inflate
import app.zentalin.common.ui.base.BaseActivity
import app.zentalin.common.ui.view.LineView
import app.zentalin.common.ui.view.TableMaxWidthMarginItemDecoration
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.ViewUtil

abstract class BaseSettingsActivity : BaseActivity() {

    open class BaseSettingsCellHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            // Holders start with no click listener. Binding code attaches one where a row is
            // tappable.
            view.setOnClickListener(null)
        }

        val line: LineView = view.findViewById(R.id.table_cell_line)
        val label: TextView = view.findViewById(R.id.table_cell_label)
        val value: TextView = view.findViewById(R.id.table_cell_value)
        /**
         * All four lookups target non-null properties, so every layout bound to this holder must
         * contain these ids. Otherwise construction throws.
         */
        val image: ImageView = view.findViewById(R.id.settings_text_cell_image)

        /**
         * Init blocks and property initializers run in declaration order. This block must stay
         * below the fields it touches.
         */
        init {
            label.text = ""
            value.text = ""
            setImageDrawable(null)
        }

        fun setImageDrawable(drawable: Drawable?) {
            // The cast requires the value view's parent to be a RelativeLayout.
            val lp = value.layoutParams as RelativeLayout.LayoutParams
            if (drawable == null) {
                lp.rightMargin = 0
            } else {
                // A 10dp gap keeps the value text clear of the image. Without an image, the value
                // runs to the edge.
                lp.rightMargin = ViewUtil.get(itemView.context).dpToPx(10)
            }
            value.layoutParams = lp

            image.setImageDrawable(drawable)
        }
    }


    open class BaseSettingsLargeCellHolder(view: View) : BaseSettingsCellHolder(view) {

        val sublabel: TextView = view.findViewById(R.id.table_cell_sublabel)

        init {
            sublabel.text = ""
        }
    }

    class BaseSettingsHeaderHolder(view: View) : RecyclerView.ViewHolder(view)

    class BaseSettingsHeaderLargeHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            view.setOnClickListener(null)
        }

        val label: TextView = view.findViewById(R.id.settings_section_header_text)

        init {
            label.text = ""
        }
    }

    class BaseSettingsHeaderSmallHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            view.setOnClickListener(null)
        }

        val label: TextView = view.findViewById(R.id.settings_section_header_text)

        init {
            label.text = ""
        }
    }

    class BaseSettingsFooterHolder(view: View) : RecyclerView.ViewHolder(view) {

        val label: TextView = view.findViewById(R.id.base_settings_footer_text)

        init {
            label.text = ""
        }
    }

    class BaseSettingsFooterButtonHolder(view: View) : RecyclerView.ViewHolder(view) {
        val button: Button = view.findViewById(R.id.base_settings_footer_button)
    }

    class BaseSettingsSwitchCellHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            view.setOnClickListener(null)
        }

        private val line: LineView = view.findViewById(R.id.table_cell_line)
        val label: TextView = view.findViewById(R.id.table_cell_label)
        val switch: Switch = view.findViewById(R.id.table_cell_switch)

        init {
            label.text = ""
        }
    }

    /**
     * Returns the first matching position, or -1 when no cell has this id.
     */
    fun indexForCellId(cellId: Int): Int {
        return list.indexOfFirst { it.cellId == cellId }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Rebinds every row so that backgrounds resolved from theme attributes are set again for
        // the new configuration.
        recyclerView.adapter?.notifyDataSetChanged()
    }

    /**
     * The rows shown by the table. onCreate passes this same instance to submitList, and
     * indexForCellId searches it.
     */
    val list: MutableList<BaseTableCell> = ArrayList()

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: BaseSettingsTableRecyclerAdapter
    /**
     * A replacement layout must still contain R.id.base_settings_list, which onCreate looks up.
     */
    open fun contentViewLayout(): Int {
        return R.layout.base_settings_view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(contentViewLayout())
        recyclerView = findViewById(R.id.base_settings_list)
        recyclerView.addItemDecoration(TableMaxWidthMarginItemDecoration())
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = BaseSettingsTableRecyclerAdapter(this)
        adapter.submitList(list)
        recyclerView.adapter = adapter
    }

    /**
     * Lets a subclass treat more positions as headers or footers. This changes row grouping and
     * backgrounds.
     */
    open fun isHeaderOrFooter(position: Int): Boolean {
        return false
    }

    open fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }

    /**
     * Returning a holder takes over creation for that view type. Returning null falls back to the
     * adapter's built-in mapping.
     */
    open fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        return null
    }

    /**
     * Called after the background and line are set, so a subclass can override the decoration.
     */
    open fun onDecoSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }

    open class BaseSettingsTableRecyclerAdapter(_base: BaseSettingsActivity) :
            ListAdapter<BaseTableCell, RecyclerView.ViewHolder>(ViewUtil.baseTableDiff()) {

        private var base: BaseSettingsActivity = _base

        override fun getItemViewType(position: Int): Int {
            val item: BaseTableCell = getItem(position)
            // The view type is the cell's type id, matched against BaseSettingsCellType ids in
            // onCreateViewHolder.
            return item.type
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The subclass gets the first chance at every view type.
            base.onCreateViewHolder(parent, viewType)?.let {
                return it
            }
            val view: View
            when (viewType) {
                BaseSettingsCellType.HEADER_NO_TEXT.id -> {
                    view = parent.inflate(R.layout.base_settings_header_cell, false)
                    return BaseSettingsHeaderHolder(view)
                }
                BaseSettingsCellType.HEADER_LARGE.id -> {
                    view = parent.inflate(R.layout.base_settings_section_header_cell, false)
                    return BaseSettingsHeaderLargeHolder(view)
                }
                BaseSettingsCellType.HEADER_SMALL.id -> {
                    view = parent.inflate(R.layout.base_settings_section_header_small_cell, false)
                    return BaseSettingsHeaderSmallHolder(view)
                }
                BaseSettingsCellType.FOOTER.id -> {
                    view = parent.inflate(R.layout.base_settings_footer_cell, false)
                    return BaseSettingsFooterHolder(view)
                }
                BaseSettingsCellType.FOOTER_BUTTON.id -> {
                    view = parent.inflate(R.layout.base_settings_footer_button_cell, false)
                    return BaseSettingsFooterButtonHolder(view)
                }
                BaseSettingsCellType.TEXT_LARGE.id -> {
                    view = parent.inflate(R.layout.base_settings_text_large_cell, false)
                    return BaseSettingsLargeCellHolder(view)
                }
                BaseSettingsCellType.IMAGE_TEXT.id -> {
                    view = parent.inflate(R.layout.base_settings_image_text_cell, false)
                    return BaseSettingsCellHolder(view)
                }
                BaseSettingsCellType.SWITCH.id -> {
                    view = parent.inflate(R.layout.base_settings_switch_cell, false)
                    return BaseSettingsSwitchCellHolder(view)
                }
                else -> {
                    view = parent.inflate(R.layout.base_settings_text_cell, false)
                    return BaseSettingsCellHolder(view)
                }
            }
        }

        fun isHeaderOrFooter(position: Int): Boolean {
            // A subclass answer of true wins. Otherwise only the built-in header and footer types
            // count.
            if (base.isHeaderOrFooter(position)) {
                return true
            }
            val item: BaseTableCell = getItem(position)
            return when (item.type) {
                BaseSettingsCellType.HEADER_NO_TEXT.id,
                BaseSettingsCellType.FOOTER.id,
                BaseSettingsCellType.FOOTER_BUTTON.id,
                BaseSettingsCellType.HEADER_LARGE.id,
                BaseSettingsCellType.HEADER_SMALL.id -> true
                else -> false
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Runs before the decoration below, so any background set here is replaced by the
            // table background.
            base.onBindSettingsViewHolder(holder, position)

            // Example with header, A, B, C, footer: A has no row before it, so it gets the top
            // background with its line shown. B gets center with the line shown. C gets bottom
            // with the line hidden. A row with headers or footers on both sides gets the single
            // tableLine background and no line.
            val showLine = if (!isHeaderOrFooter(position)) {
                // now testing background before and after
                val nextNotHeader =
                        position + 1 < itemCount && !isHeaderOrFooter(position + 1)
                val prevNotHeader =
                        position > 0 && !isHeaderOrFooter(position - 1)

                if (prevNotHeader || nextNotHeader) {
                    // Only a following row is in the group here, so this row starts it.
                    if (!prevNotHeader) {
                        ViewUtil.setButtonBackground(
                                holder.itemView, R.attr.tableLineTop, R.attr.tableLineTopPressed, holder.itemView.context
                        )
                        true
                    } else {
                        if (nextNotHeader) {
                            ViewUtil.setButtonBackground(
                                    holder.itemView, R.attr.tableLineCenter, R.attr.tableLineCenterPressed, holder.itemView.context)
                            true
                        } else {
                            ViewUtil.setButtonBackground(
                                    holder.itemView, R.attr.tableLineBottom, R.attr.tableLineBottomPressed, holder.itemView.context)
                            false
                        }
                    }
                } else {
                    ViewUtil.setButtonBackground(holder.itemView, R.attr.tableLine, R.attr.tableLinePressed, holder.itemView.context)
                    false
                }
            } else {
                false
            }

            // Only BaseSettingsCellHolder and its large subclass have their line toggled. Switch
            // rows keep the line as inflated.
            if (holder is BaseSettingsCellHolder) {
                // hide line under last cell
                holder.line.visibility = if (showLine) View.VISIBLE else View.GONE
            }

            base.onDecoSettingsViewHolder(holder, position)
        }
    }
}
