/*
 * Decodes a file into a full-size bitmap. A missing or undecodable file throws IOException instead
 * of returning null.
 */
package app.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException

/**
 * 读取本地图片
 */
object ImageFetcher {
    fun fetchBitmap(path: String): Bitmap =
        BitmapFactory.decodeFile(path) ?: throw IOException("not an image: $path")
}
