/*
 * Collects optional view event callbacks through a Kotlin DSL. configure creates a fresh
 * ViewListenerBuilder and runs the given lambda with it as receiver, so onTouch, onClick and the
 * other setters store lambdas in its nullable fields. It then saves that builder. builder is
 * lateinit, so reading it before configure throws, and each configure call replaces the whole
 * builder, dropping callbacks set earlier.
 */
package ui.listener

import android.view.MotionEvent
import android.view.View

class ViewListenerHolder {

    /**
     * Being inner, each builder holds a reference to its ViewListenerHolder; every field stays
     * null until its setter runs, and calling a setter twice keeps the last lambda.
     */
    inner class ViewListenerBuilder {
        // 触摸事件回调
        var touchListener: ((View?, MotionEvent) -> Unit)? = null
        // 悬停事件回调
        var hoverListener: ((View?, MotionEvent) -> Unit)? = null
        // 点击事件回调
        var clickListener: ((View?) -> Unit)? = null
        // 长按事件回调
        var longClickListener: ((View?) -> Unit)? = null


        // 窗口关闭事件回调
        var dismissListener: (() -> Unit)? = null
        // 操作事件回调
        var actionListener: ((success: Boolean, action: String, view: View?) -> Unit)? = null
        // 视图从窗口分离事件回调
        var detachListener: ((View?) -> Unit)? = null

        fun onTouch(action: (View?, MotionEvent) -> Unit) {
            touchListener = action
        }

        fun onHover(action: (View?, MotionEvent) -> Unit) {
            hoverListener = action
        }

        fun onClick(action: (View?) -> Unit) {
            clickListener = action
        }

        fun onLongClick(action: (View?) -> Unit) {
            longClickListener = action
        }

        fun onDismiss(action: () -> Unit) {
            dismissListener = action
        }

        fun onAction(action: (success: Boolean, action: String, view: View?) -> Unit) {
            actionListener = action
        }

        fun onDetach(action: (View?) -> Unit) {
            detachListener = action
        }

    }

    // 监听器构建器实例（用于链式配置监听器）
    lateinit var builder: ViewListenerBuilder

    /**
     * 配置监听器的DSL入口
     * 通过lambda表达式链式设置各类事件回调
     * @param builder ViewListenerBuilder的扩展lambda，用于配置具体回调
     */
    fun configure(builder: ViewListenerBuilder.() -> Unit) {
        val config = ViewListenerBuilder()
        // 执行用户传入的配置lambda
        config.builder()
        // 保存配置结果
        this.builder = config
    }

}
