/*
 * Turns Base64 image text into a Bitmap. A data-URL prefix is accepted.
 */
package app.storage

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

/**
 * Base64 图片解码
 */
object BitmapUtils {
    /** Accepts a data URL ("data:image/png;base64,...") or bare Base64; null when it doesn't decode. */
    fun base64ToBitmap(base64: String): Bitmap? = try {
        // substringAfter returns the whole string when there is no "base64," marker, so bare
        // Base64 is decoded as it is.
        val bytes = Base64.decode(base64.substringAfter("base64,"), Base64.DEFAULT)
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    } catch (e: IllegalArgumentException) {
        null
    }
}
