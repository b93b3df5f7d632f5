/*
 * Draws one dot that morphs between a circle and a tall rounded bar when its selection changes.
 * setIndicatorSelected feeds the _isSelected setter, which starts a ValueAnimator only on an
 * actual change. Each animation frame stores the offset and invalidates, and onDraw uses that
 * offset as the top of the drawn rectangle. Measurement reports the dot's size plus padding.
 */
package app.indicator

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View.MeasureSpec
import app.debuglog.DebugLog
import com.zenbefen.android.lib_hogeview.view.indicator.Indicator
import kotlin.math.max
import kotlin.math.min

class DotIndicator(context: Context) : Indicator(context) {
    private val TAG = "DotIndicator"
    
    // 可配置的圆点属性
    var selectedColor = Color.parseColor("#FF0A82FF")
    var unselectedColor = Color.parseColor("#FFD3D3D3")
    var radius = 14f
    /**
     * Full bar height. The dot's vertical travel is maxDotHeight minus the diameter: 45 - 28 = 17
     * with the defaults.
     */
    var maxDotHeight = 45f
    // 选中状态
    private var _isSelected: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                // 当选中状态变化时，启动动画
                animateDot(value)
            }
        }

    // 动画偏移与绘制区域
    private var animatedOffset = if (_isSelected) 0f else maxDotHeight - (radius * 2)
    /**
     * Sized once at construction from radius and maxDotHeight; only its top moves afterward.
     * Offset 0 shows the full 45-high bar, while offset 17 leaves a 28-high shape that draws as a
     * circle of radius 14. animatedOffset starts at the unselected value because _isSelected is
     * false during initialization.
     */
    private val dotRect = RectF(0f, 0f, radius * 2, maxDotHeight)

    private val selectedPaint: Paint = Paint().apply {
        color = selectedColor
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    private val unselectedPaint: Paint = Paint().apply {
        color = unselectedColor
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    override fun setIndicatorSelected(selectedState: Boolean) {
        _isSelected = selectedState
    }

    /**
     * 启动圆点变形动画
     * @param toSelected true表示从非选中到选中，false表示从选中到非选中
     */
    fun animateDot(toSelected: Boolean) {
        // Each call starts a new animator from the far end of the travel in the direction of the
        // change, not from the current offset.
        ValueAnimator.ofFloat(if (toSelected) {
            // 从非选中到选中(圆形延长为矩形)
            maxDotHeight - (radius * 2)
        } else {
            // 从选中到非选中(矩形收缩为圆形)
            0f
        }, if (toSelected) {
            // 选中状态，完全是圆角矩形
            0f
        } else {
            // 非选中状态，完全是圆形
            maxDotHeight - (radius * 2)
        }
        ).apply {
            duration = 350

            addUpdateListener { animation -> onAnimationUpdate(animation) }
            start()
        }

        DebugLog.log(TAG, "绘制圆点,选中状态为: $_isSelected")
    }

    private fun onAnimationUpdate(animation: ValueAnimator) {
        // 更新动画偏移值
        animatedOffset = (animation.animatedValue as Float)
        // Triggers onDraw so that the new offset is painted.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 根据选中状态选择画笔
        val paint = if (_isSelected) selectedPaint else unselectedPaint
        // The colours may be set after construction.
        paint.color = if (_isSelected) selectedColor else unselectedColor

        // 应用动画偏移
        dotRect.top = 0f + animatedOffset
        // 绘制圆角矩形
        canvas.drawRoundRect(dotRect, radius, radius, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // 计算宽度
        val width = measureWidth(widthMeasureSpec)
        // 计算高度
        val height = measureHeight(heightMeasureSpec)

        // 设置测量尺寸
        setMeasuredDimension(width, height)
    }

    fun measureHeight(measureSpec: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)

        // Desired height is the bar height plus vertical padding. EXACTLY never shrinks below it,
        // AT_MOST caps it, and UNSPECIFIED keeps it. E.g. 45 with AT_MOST 30 gives 30, and with
        // EXACTLY 60 gives 60.
        var result = (maxDotHeight + paddingTop + paddingBottom).toInt()
        if (specMode == MeasureSpec.EXACTLY) {
            result = max(result, specSize)
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = min(result, specSize)
        }

        DebugLog.log(TAG, "测量高度为： $result")

        return result
    }

    fun measureWidth(measureSpec: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)

        // Same rule for width, using the diameter: radius 14 with no padding gives 28.
        var result = (radius * 2 + paddingLeft + paddingRight).toInt()
        if (specMode == MeasureSpec.EXACTLY) {
            result = max(result, specSize)
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = min(result, specSize)
        }

        DebugLog.log(TAG, "测量宽度为： $result")

        return result
    }
}
