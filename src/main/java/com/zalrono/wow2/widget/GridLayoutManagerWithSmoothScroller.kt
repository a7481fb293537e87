package com.zalrono.wow2.widget

import android.content.Context
import android.graphics.PointF
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * A grid layout manager whose smooth scroll brings the target item to the top of the list.
 * smoothScrollToPosition builds an inner LinearSmoothScroller for each call. That scroller asks
 * the outer manager for its direction and snaps to the start.
 */
class GridLayoutManagerWithSmoothScroller(context: Context, spanCount: Int) :
    GridLayoutManager(context, spanCount) {
    override fun smoothScrollToPosition(
        recyclerView: RecyclerView, state: RecyclerView.State?,
        position: Int
    ) {
        // A new scroller is created for each call because a smooth scroller is started once with
        // one target.
        val topSnappedSmoothScroller = TopSnappedSmoothScroller(recyclerView.context)
        topSnappedSmoothScroller.targetPosition = position
        startSmoothScroll(topSnappedSmoothScroller)
    }

    private inner class TopSnappedSmoothScroller(context: Context) :
        LinearSmoothScroller(context) {
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            // Hands back to the enclosing GridLayoutManager, which works out the direction toward
            // the target from the current layout.
            return this@GridLayoutManagerWithSmoothScroller.computeScrollVectorForPosition(
                targetPosition
            )
        }

        override fun getVerticalSnapPreference(): Int {
            // The target item stops flush with the top edge instead of only just entering view.
            return SNAP_TO_START
        }
    }
}
