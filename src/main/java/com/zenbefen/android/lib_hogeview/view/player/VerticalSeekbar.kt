/*
 * Turns a horizontal SeekBar on its side. It swaps the measure specs and sizes so the superclass
 * lays out its track along the view's height. It then rotates the canvas so the track is drawn
 * from bottom to top. Touch handling is replaced: the progress comes from the touch's y position,
 * and the kept listener is told when tracking starts and stops.
 */
package com.zenbefen.android.lib_hogeview.view.player

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SeekBar

/**
 * 竖向进度条：底部为 0，顶部为 max
 */
class VerticalSeekbar(context: Context, attrs: AttributeSet? = null) : SeekBar(context, attrs) {
    /**
     * A private copy is kept because onTouchEvent below calls onStartTrackingTouch and
     * onStopTrackingTouch itself.
     */
    private var listener: OnSeekBarChangeListener? = null

    override fun setOnSeekBarChangeListener(l: OnSeekBarChangeListener?) {
        listener = l
        super.setOnSeekBarChangeListener(l)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The superclass measures as if the view were horizontal, and its result is then swapped
        // back, so its length becomes this view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The superclass receives the swapped size, so its track spans the view's height.
        super.onSizeChanged(h, w, oldh, oldw)
    }

    override fun onDraw(canvas: Canvas) {
        // Rotating by -90° and shifting by the height maps the superclass's left-to-right drawing
        // onto bottom-to-top.
        canvas.rotate(-90f)
        canvas.translate(-height.toFloat(), 0f)
        super.onDraw(canvas)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from taking over a vertical drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onStartTrackingTouch(this)
                setProgressFromY(event.y)
            }
            MotionEvent.ACTION_MOVE -> setProgressFromY(event.y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                setProgressFromY(event.y)
                listener?.onStopTrackingTouch(this)
            }
        }
        return true
    }

    private fun setProgressFromY(y: Float) {
        val range = height - paddingTop - paddingBottom
        if (range <= 0) return
        // The top edge maps to max and the bottom edge to 0. For example, height 220, padding 10
        // top and bottom, max 100 and y 60 give range 200, so progress is 100 - 25 = 75. A touch
        // beyond either end is clamped.
        val value = max - (max * (y - paddingTop) / range).toInt()
        progress = value.coerceIn(0, max)
        onSizeChanged(width, height, 0, 0)
    }
}
