package app.route

import android.content.Context

import app.debuglog.DebugLog

/**
 * hooh5路由拦截器
 */
class HooH5RouterInterceptor : RouteInterceptor {

    private val tag = "HooH5RouterInterceptor"

    override fun intercept(route: String, context: Context, params: Map<String, Any?>?): Boolean {
        DebugLog.logger.logDebug(tag, "----intercept------")
        // Both branches return false, so this interceptor never handles a route and only logs.
        if (route.startsWith("hooh5://")) {
            // hooh5路由不在此处理
            return false
        }
        return false
    }
}
