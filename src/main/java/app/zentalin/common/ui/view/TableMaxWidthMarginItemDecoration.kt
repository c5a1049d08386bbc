package app.zentalin.common.ui.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R

class TableMaxWidthMarginItemDecoration: RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val padding = view.context.leftRightPadding(parent)

        outRect.right = padding
        outRect.left = padding
    }

    companion object {
        fun Context.leftRightPadding(
                parent: RecyclerView
        ): Int {
            val tablePadding =
                    this.resources.getDimension(R.dimen.table_padding)
                            .toInt()
            val tableMaxWidth =
                    this.resources.getDimension(R.dimen.table_width_max)
                            .toInt()
            var padding = tablePadding
            // With padding 16, max width 600 and a parent of 1000, each side gets 16 + 200 = 216.
            // A parent narrower than the max adds nothing.
            if (tableMaxWidth > 0) {
                padding = tablePadding + ((parent.width - tableMaxWidth) / 2).coerceAtLeast(0)
            }

            return padding
        }
    }
}
