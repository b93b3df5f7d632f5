/*
 * Static helpers that turn a color string into an ARGB int, falling back to a default, and read
 * string resources through the application instance.
 */
package app.common2

import android.graphics.Color
import androidx.annotation.StringRes
import com.zenbefen.android.lib_base.base.BaseApplication

class ColorUtils {

    companion object{
        //解析颜色配置
        fun parseColorOrDefault(color: String?, default: Int = Color.WHITE): Int {
            return try {
                if (color.isNullOrBlank()) {
                    default
                } else {
                    Color.parseColor(color)
                }
            } catch (e: IllegalArgumentException) {
                default
            }
        }

        /**
         * 读取字符串资源
         * @param rid 资源id
         */
        fun getResourceString(@StringRes rid: Int): String {
            return BaseApplication.getInstance().getString(rid)
        }
    }

}
