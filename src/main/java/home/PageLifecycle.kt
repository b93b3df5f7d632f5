package home

/**
 * 页面生命周期统一接口。
 */
interface PageLifecycle {
    /** 页面成为当前可见页后调用。 */
    fun onPageShown()
    /** 页面销毁时调用。 */
    fun onDestroy()
}
