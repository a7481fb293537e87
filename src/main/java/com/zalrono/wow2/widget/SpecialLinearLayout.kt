/*
 * A LinearLayoutCompat that paints its own background in colorPrimary. The background is a path
 * that traces the view's full rectangle and adds a semicircular arc centred on the bottom edge.
 * All three constructors turn on drawing so that onDraw runs, and the paint is reused each time
 * the view draws.
 */
package com.zalrono.wow2.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.LinearLayoutCompat
import com.zalrono.wow2.R

class SpecialLinearLayout : LinearLayoutCompat {
    /**
     * Reused on every draw; its style and colour are set again in each onDraw.
     */
    private var paint = Paint()
    constructor(context: Context?) : super(context) {
        setWillNotDraw(false)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val array =
            context?.obtainStyledAttributes(
                attrs,
                R.styleable.CouponDisplayView
            )
        // ViewGroups skip onDraw by default, so without this the shape is never drawn. Every
        // constructor sets it.
        setWillNotDraw(false)
        // The typed array is handed back before the constructor ends.
        array?.recycle()
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Switches this view to a software layer, so this path is rendered by the software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        paint.isAntiAlias = true
        // The path starts at the top-left corner and runs down the left edge, across the bottom,
        // up the right edge and back to the origin.
        val p = Path()
        p.lineTo(0f, height.toFloat())
        p.lineTo(width.toFloat(), height.toFloat())
        p.lineTo(width.toFloat(), 0f)
        p.lineTo(0f, 0f)
        // The arc spans 64 px centred horizontally on the bottom edge. For example, width 400 gives
        // x from 168 to 232.
        p.addArc(
            RectF(
                (width / 2 - 32).toFloat(),
                (height - 32).toFloat(),
                (width / 2 + 32).toFloat(),
                (height + 32).toFloat()
            ), 0f, -180f
        )
        paint.style = Paint.Style.FILL
        // The colour is read from resources on every draw. The context is asserted non-null, so
        // this needs a view built with a real context.
        paint.color = context!!.getColor(R.color.colorPrimary)
        paint.strokeWidth = 0F
        // If the canvas is null, nothing is drawn.
        canvas?.drawPath(p, paint)
    }
}
