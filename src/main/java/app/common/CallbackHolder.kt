/*
 * Keeps one process-wide String callback that any code can set, replace, clear or invoke.
 */
package app.common

/**
 * 回调函数持有类
 */
internal object CallbackHolder {
    var callback: ((String) -> Unit)? = null
}
