package app.binding

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/**
 * Solid rounded-rectangle backgrounds.
 */
object RoundDrawableFactory {
    fun createRoundRect(cornerRadius: Float, color: Int): Drawable = GradientDrawable().apply {
        this.cornerRadius = cornerRadius
        setColor(color)
    }
}
