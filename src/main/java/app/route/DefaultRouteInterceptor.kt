package app.route

import android.content.Context

import app.common.CommonMethods
import app.debuglog.DebugLog
import app.transition.PageTransition

import app.router.PushRouter

/**
 * 默认路由拦截器
 */
class DefaultRouteInterceptor : RouteInterceptor {

    private val tag = "DefaultRouteInterceptor"

    override fun intercept(route: String, context: Context, params: Map<String, Any?>?): Boolean {
        DebugLog.logger.logDebug(tag, "----intercept------")
        val _params = mutableMapOf<String, Any?>()
        if (params != null) {
            _params.putAll(params)
        }
        return if (route.startsWith("hmas://")) {
            // hmas类型的路由不走这里
            DebugLog.logger.logInfo(tag, "错误路由: $route")
            false
        } else {
            val routes = route.split("?")
            // A pageTransition supplied by the caller wins; otherwise the name of
            // PageTransition.push is used.
            val pageTransition = params?.get("pageTransition") ?: PageTransition.push.name
            _params["pageTransition"] = pageTransition
            _params["originRoute"] = route
            val path = if (routes.size > 1) {
                "hmas://" + routes[0] + "/" + CommonMethods.getPageName(routes[0]) + "?" + routes[1]
            } else {
                "hmas://" + routes[0] + "/" + CommonMethods.getPageName(routes[0])
            }
            PushRouter.push(path, context, _params)
        }
    }
}
