package ui.listener

import android.animation.Animator
import android.view.View
import android.view.WindowManager
import app.scope.SidePattern

/**
 * 窗口动画提供者接口
 */
interface WindowAnimatorProvider {
    /**
     * 创建窗口入场动画
     * @param view 需要执行动画的目标View
     * @param params 窗口布局参数
     * @param windowManager WindowManager实例
     * @param sidePattern 窗口侧边吸附模式
     * @return 入场动画的Animator实例
     */
    fun createEnterAnimator(
        view: View, params: WindowManager.LayoutParams, windowManager: WindowManager, sidePattern: SidePattern
    ): Animator

    /**
     * 创建窗口出场动画
     * @param view 需要执行动画的目标View
     * @param params 窗口布局参数
     * @param windowManager WindowManager实例
     * @param sidePattern 窗口侧边吸附模式
     * @return 出场动画的Animator实例
     */
    fun createExitAnimator(
        view: View, params: WindowManager.LayoutParams, windowManager: WindowManager, sidePattern: SidePattern
    ): Animator
}
