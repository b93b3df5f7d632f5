package danma

import android.view.View

/**
 * 弹幕视图接口
 */
interface DanmaView {
    /**
     * 返回可显示的 View
     */
    fun getView(): View
}
