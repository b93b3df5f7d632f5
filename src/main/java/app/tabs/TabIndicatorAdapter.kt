package app.tabs

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.zenbefen.android.lib_hogeview.view.HogeTextView

/**
 * tab 适配器
 */
abstract class TabIndicatorAdapter<T>(val dataSource: T) {

    /**
     * Height of the bar's bump, and the position selected at first
     */
    abstract fun getBumpHeight(): Int
    abstract fun getStartPosition(): Int

    /**
     * @param context
     * @param position
     * @return 获取自定义的tab
     */
    abstract fun createTabView(position: Int, context: Context): View

    /**
     * Number of tabs
     */
    abstract fun getItemCount(): Int

    /**
     * Height of the bar
     */
    abstract fun getBarHeight(): Int

    /**
     * Height of a tab's icon
     */
    abstract fun getIconHeight(): Int

    /**
     * Width of a tab's icon
     */
    abstract fun getIconWidth(): Int

    /**
     * 动态获取每个位置 图标
     * @param position 位置
     */
    abstract fun getTabIcon(position: Int, context: Context): Drawable?

    /**
     * Style of the bar
     */
    abstract fun getStyle(): String

    /**
     * @return 获取自定义消息badge数量
     */
    abstract fun createBadgeView(position: Int, context: Context): HogeTextView?

    /**
     * @return width of a dot badge; 0 for a number badge or none
     */
    abstract fun getDotBadgeWidth(position: Int): Float

    /**
     * 获取该item badge的偏移量
     * @return (dx, dy)
     */
    abstract fun getBadgeOffset(position: Int, badgeView: HogeTextView): Pair<Float, Float>
}
