/*
 * Provides the status bar height in pixels from the framework's status_bar_height dimension, and
 * converts pixels to dp using display density.
 */
package app.common

import android.content.Context

internal class ScreenUtils {

    companion object {

        /**
         * 获取当前设备屏幕状态栏高度.
         *
         * @return Pixels of top status bar.
         */
        fun getStatusBarHeight(context: Context): Int {
            var result = 0
            var resourceId = context.resources
                .getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = context.resources.getDimensionPixelSize(resourceId)
            }
            if (result > 0) return result
            // Reached only when the public lookup gives 0. The internal dimen class is loaded by
            // reflection and its field is read as a resource id. Any of the caught failures leaves
            // the result at 0.
            try {
                val c = Class
                    .forName("com.android.internal.R\$dimen")
                val obj = c.newInstance()
                val field = c.getField("status_bar_height")
                resourceId = Integer.parseInt(field.get(obj).toString())
                result = context.resources.getDimensionPixelSize(resourceId)
            } catch (e1: ClassNotFoundException) {
                // skip any exception
            } catch (e1: IllegalAccessException) {
                // skip any exception
            } catch (e1: InstantiationException) {
                // skip any exception
            } catch (e1: IllegalArgumentException) {
                // skip any exception
            } catch (e1: SecurityException) {
                // skip any exception
            } catch (e: NoSuchFieldException) {
                // skip any exception
            }
            return result
        }

        fun px2dp(context: Context, px: Int): Int {
            val scale: Float = context.resources.displayMetrics.density
            // Rounds half up for positive values. For example, 99 px at density 2.0 gives 49.5 +
            // 0.5 = 50, and 100 px at 2.75 gives 36.36 + 0.5, which truncates to 36.
            return (px / scale + 0.5).toInt()
        }
    }
}
