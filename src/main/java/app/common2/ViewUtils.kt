/*
 * Converts between dp and pixels with the system display density and adds small view helpers. The
 * other converters all end in dp2px.
 */
package app.common2

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView

/**
 * View 与尺寸换算工具（dp 按系统密度换算）
 */
object ViewUtils {

    /**
     * At density 2.0, 8 dp gives 16 px. It uses the system Resources, so no context is needed.
     */
    fun dp2px(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

    fun dpToPx(dp: Number): Float = dp2px(dp.toFloat())

    fun sizeToPx(size: Number): Float = dpToPx(size)

    fun paddingToPx(padding: Number): Float = dpToPx(padding)

    /**
     * The inverse of dp2px: at density 2.0, 16 px gives 8 dp.
     */
    fun toDp(px: Number): Float = px.toFloat() / Resources.getSystem().displayMetrics.density

    // Badge text sits centred without the font's extra top and bottom padding.
    fun applyTextStyle(textView: TextView) {
        textView.includeFontPadding = false
    }

    // Draws the view as laid out; an unmeasured view gives a 1×1 bitmap.
    fun getViewBitmap(view: View): Bitmap {
        // Each side is at least 1, because Bitmap.createBitmap rejects a zero width or height.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    fun show(view: View) = view.show()

    fun hide(view: View) = view.hide()
}

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * GONE also takes the view out of layout, which INVISIBLE does not.
 */
fun View.hide() {
    visibility = View.GONE
}

fun dpToPx(dp: Number): Float = ViewUtils.dpToPx(dp)
