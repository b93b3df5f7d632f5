/*
 * Fills a Postcard with its route's target through LogisticsCenter.completion before navigation
 * goes on.
 */
package hook

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.Postcard

/**
 * 跳转前找到页面，找不到时抛出，路由交给下一个拦截器
 */
object NavigationHook {
    fun onNavigate(postcard: Postcard) = LogisticsCenter.completion(postcard)
}
