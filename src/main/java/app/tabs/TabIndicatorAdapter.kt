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
     * 原始tab的宽度与高度
     */
    abstract fun getTabWidth(): Int
    abstract fun getTabHeight(): Int

    /**
     * @param context
     * @param position
     * @return 获取自定义的tab
     */
    abstract fun createTabView(position: Int, context: Context): View

    /**
     * 默认的位置
     */
    abstract fun getDefaultPosition(): Int

    /**
     * 获取当前消息的上限
     */
    abstract fun getBadgeLimit(): Int

    /**
     * 获取普通状态时候的颜色
     */
    abstract fun getNormalColor(): Int

    /**
     * 获取选中状态时候的颜色
     */
    abstract fun getSelectedColor(): Int

    /**
     * 动态获取每个位置 图标
     * @param position 位置
     */
    abstract fun getTabIcon(position: Int, context: Context): Drawable?

    /**
     * 获取当前导航名字
     */
    abstract fun getTitle(): String

    /**
     * @return 获取自定义消息badge数量
     */
    abstract fun createBadgeView(position: Int, context: Context): HogeTextView?

    /**
     * @return 获取badge提示 缩放大小
     */
    abstract fun getBadgeScale(position: Int): Float

    /**
     * 获取该item badge的偏移量
     * @return (dx, dy)
     */
    abstract fun getBadgeOffset(position: Int, badgeView: HogeTextView): Pair<Float, Float>
}
