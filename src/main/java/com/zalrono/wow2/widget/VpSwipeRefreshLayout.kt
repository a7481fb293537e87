package com.zalrono.wow2.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * A SwipeRefreshLayout that does not take horizontal drags, so a sideways-scrolling child can keep
 * them. On ACTION_DOWN it records the start point. On each move it compares the horizontal and
 * vertical travel against the touch slop. When a gesture is judged horizontal, it stops
 * intercepting until the finger lifts or the gesture is cancelled.
 */
class VpSwipeRefreshLayout : SwipeRefreshLayout {
    /**
     * Stays true from the first horizontal move until UP or CANCEL, and makes every move in that
     * gesture pass through.
     */
    private var mIsVpDragger = false
    private var startY = 0f
    private var startX = 0f
    /**
     * The system's minimum distance, in pixels, before a touch counts as a drag. It is read once
     * in the constructor.
     */
    private val mTouchSlop: Int

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val configuration = ViewConfiguration.get(context)
        mTouchSlop = configuration.scaledTouchSlop
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startY = ev.y
                startX = ev.x
                // Each new gesture starts undecided.
                mIsVpDragger = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (mIsVpDragger) {
                    return false
                }

                val eventY = ev.y
                val eventX = ev.x

                val xDiff = Math.abs(eventX - startX)
                val yDiff = Math.abs(eventY - startY)

                // 橫向滑動時不攔截，交給子View處理
                if (xDiff > mTouchSlop && xDiff > yDiff) {
                    // For example, with a slop of 8 px, a move of dx 20 and dy 5 marks the gesture
                    // as horizontal, and the refresh layout leaves all later moves to the child.
                    mIsVpDragger = true
                    return false
                }
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> mIsVpDragger = false
        }
        // Vertical or undecided motion falls through to the normal pull-to-refresh interception.
        return super.onInterceptTouchEvent(ev)
    }
}
