/*
 * Open, mutable danmaku entry holding text, show time, type, font size and color.
 */
package danma

import android.graphics.Color

/**
 * 弹幕实体类。
 */
open class DanmaItem(
    var content: String,
    var showTime: Long = 0L,
    var type: Int = 1,
    var fontSize: Float = 14f,
    var textColor: Int = Color.WHITE
) {
    companion object
}
