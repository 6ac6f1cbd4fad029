/*
 * Sets each grid cell's margins: half the horizontal spacing on each side with none on the outer
 * edge of the first and last column, and vertical spacing above every row but the first.
 */
package app.dialog

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(
    private val spacing: Int,
    private val verticalSpacing: Int
) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A layout manager that is not a GridLayoutManager gives 0, which skips the column logic
        // below, so every item keeps both half gaps.
        val spanCount = if (parent.layoutManager is GridLayoutManager) {
            (parent.layoutManager as GridLayoutManager).spanCount
        } else {
            0
        }
        val position = parent.getChildAdapterPosition(view)
        // In a grid, positions below spanCount form the first row, so it gets no top gap. With
        // spanCount 0, every position qualifies, and the next check clears it again for position
        // 0.
        if (position >= spanCount) {
            outRect.top = verticalSpacing // item 위
        }
        if (position == 0 && spanCount == 0) {
            outRect.top = 0  // 첫 줄 상단은 패딩 없음.
        }
        outRect.right = spacing / 2 // item 좌우
        outRect.left = spacing / 2 // item 좌우

        if (spanCount != 0) {
            // For example, with spacing 10 and spanCount 3, position 3 gets left 0 and right 5,
            // position 4 gets 5 and 5, and position 5 gets 5 and 0.
            val spanIndex: Int = position % spanCount
            if (spanIndex == 0) {
                outRect.left = 0
            }
            if (spanIndex == spanCount - 1) {
                outRect.right = 0
            }
        }
    }
}
