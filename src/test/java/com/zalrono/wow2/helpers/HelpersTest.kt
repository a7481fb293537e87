/*
 * Unit-checks small app utilities and custom views in isolation, with native graphics so drawn
 * pixels can be read back. It covers barcode bitmaps, two-place rounding, clipboard copy, URL
 * query parsing, a layout's drawn colour, a grid layout manager's smooth scroll, a swipe-refresh
 * layout's touch interception and two cancel listener wrappers. Each test builds its subject
 * directly on the running application or a bare activity rather than going through the app's
 * screens.
 */
package com.zalrono.wow2.helpers

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalrono.wow2.AppTest
import com.zalrono.wow2.R
import com.zalrono.wow2.WowApplication
import com.zalrono.wow2.module.main.dialog.CancelListenerAdapter
import com.zalrono.wow2.module.main.dialog.QuitDialogCancelListener
import com.zalrono.wow2.utils.BarCodeUtils
import com.zalrono.wow2.utils.ClipboardUtil
import com.zalrono.wow2.utils.DoubleToBigDecimal
import com.zalrono.wow2.utils.UrlInterceptingUtils
import com.zalrono.wow2.widget.GridLayoutManagerWithSmoothScroller
import com.zalrono.wow2.widget.SpecialLinearLayout
import com.zalrono.wow2.widget.VpSwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * NATIVE graphics mode makes Canvas drawing produce real pixels, which the barcode and colour
 * tests read back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HelpersTest : AppTest() {
    /**
     * The !! fails the test at once if the application field was never set.
     */
    private val app get() = WowApplication.application!!

    @Test
    fun barcodeIsABlackAndWhiteBitmapOfTheAskedSize() {
        val bmp = BarCodeUtils.createBarcode("WOW-12345", 300, 80)
        assertEquals(300 to 80, bmp.width to bmp.height)
        // Reads one full row at y = 40, the vertical middle of the 80-pixel bitmap, and collapses
        // it to its distinct colours.
        val colours = IntArray(300).also { bmp.getPixels(it, 0, 300, 0, 40, 300, 1) }.toSet()
        // -0x1000000 is opaque black (0xFF000000) and -0x1 is opaque white (0xFFFFFFFF); the row
        // must contain both and nothing else.
        assertEquals(setOf(-0x1000000, -0x1), colours)
    }

    @Test
    fun formatDoubleRoundsHalfUpToTwoPlaces() {
        // 1.125 goes up to 1.13 and -1.125 to -1.13, while 0.1249 drops to 0.12 because its third
        // decimal is below 5; the 0.0 delta demands an exact double match.
        assertEquals(1.13, DoubleToBigDecimal.formatDouble(1.125), 0.0)
        assertEquals(-1.13, DoubleToBigDecimal.formatDouble(-1.125), 0.0)
        assertEquals(0.12, DoubleToBigDecimal.formatDouble(0.1249), 0.0)
    }

    @Test
    fun putInClipboardCopiesAndToasts() {
        ClipboardUtil.putInClipboard("A123")
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("A123", clip.getItemAt(0).text)
        assertEquals(app.getString(R.string.copy_succeed), latestToast())
    }

    @Test
    fun urlSplitReadsNamesAndValues() {
        val u = UrlInterceptingUtils()
        // Surrounding spaces are trimmed and names and values come back lower-cased ("Id=Ab" gives
        // id to ab). A name without "=" or with an empty value maps to "", and the empty pair from
        // "&&" adds nothing.
        assertEquals(mapOf("id" to "ab", "flag" to "", "k" to ""), u.urlSplit(" http://h/p?Id=Ab&flag&&k= "))
        // With two "?" only the text after the last one is read, so x=1 is dropped.
        assertEquals(mapOf("y" to "2"), u.urlSplit("a?x=1?y=2"))
        assertTrue(u.urlSplit("http://h/p").isEmpty())
        // A URL with no query, or with nothing after "?", gives an empty map.
        assertTrue(u.urlSplit("http://h/p?").isEmpty())
    }

    @Test
    fun specialLinearLayoutDrawsInColorPrimary() {
        val v = SpecialLinearLayout(app, Robolectric.buildAttributeSet().build())
        v.measure(exactly(100), exactly(100))
        v.layout(0, 0, 100, 100)
        val bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        // Pixel (10, 50) lies inside the 100 by 100 view, so it holds whatever the view drew,
        // expected to be colorPrimary.
        assertEquals(app.getColor(R.color.colorPrimary), bmp.getPixel(10, 50))
    }

    @Test
    fun smoothScrollSnapsTheTargetToTheTop() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val rv = RecyclerView(activity)
        val lm = GridLayoutManagerWithSmoothScroller(activity, 2)
        rv.layoutManager = lm
        rv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 60
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(50, 100)
                }) {}
        }
        // A 500-pixel-tall list with 100-pixel items, two per row, shows five rows, so position 20
        // starts well off screen.
        activity.setContentView(rv, ViewGroup.LayoutParams(100, 500))
        shadowOf(Looper.getMainLooper()).idle()
        rv.smoothScrollToPosition(20)
        // One hundred idles of 50 ms give the smooth scroll up to 5 seconds of simulated time to
        // finish.
        repeat(100) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        assertEquals(20, lm.findFirstVisibleItemPosition())
        // Position 20 being first visible with top 0 means the scroller brought it to the top
        // edge, not merely into view at the bottom.
        assertEquals(0, lm.findViewByPosition(20)!!.top)
    }

    @Test
    fun swipeRefreshLeavesHorizontalDragsToChildren() {
        val v = VpSwipeRefreshLayout(app, Robolectric.buildAttributeSet().build())
        v.addView(View(app))
        fun ev(action: Int, x: Float, y: Float) = v.onInterceptTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        ev(MotionEvent.ACTION_DOWN, 100f, 100f)
        // A move of 100 px sideways and 5 px down reads as horizontal, so the layout leaves it to
        // the child; the next move in the same gesture stays with the child even though it is
        // mostly vertical.
        assertFalse(ev(MotionEvent.ACTION_MOVE, 200f, 105f))
        assertFalse(ev(MotionEvent.ACTION_MOVE, 200f, 300f))
        ev(MotionEvent.ACTION_UP, 200f, 300f)
        ev(MotionEvent.ACTION_DOWN, 100f, 100f)
        // After a fresh down, a mostly vertical move of 100 px is intercepted, so vertical drags
        // still reach the refresh layout.
        assertTrue(ev(MotionEvent.ACTION_MOVE, 102f, 200f))
    }

    @Test
    fun cancelListenersRunTheirFunction() {
        var ran = 0
        CancelListenerAdapter { ran++ }.onCancel()
        QuitDialogCancelListener { ran += 10 }.onCancel()
        // 1 from the first listener plus 10 from the second gives 11, so each ran its function
        // exactly once.
        assertEquals(11, ran)
    }

    private fun exactly(px: Int) = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY)
}
