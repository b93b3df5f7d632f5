/*
 * Opens a local page through ARouter when RouteUtils recognises a local route. Caller params and
 * params parsed from the route are merged, and the route's sign is added. The postcard is filled,
 * passed to NavigationHook.onNavigate, then navigated. It returns true after navigation, and false
 * for non-local routes or any exception in that sequence.
 */
package app.route

import android.content.Context

import app.debuglog.DebugLog

import java.util.HashMap

import hook.NavigationHook
import com.alibaba.android.arouter.launcher.ARouter

/**
 * 本地路由拦截器
 */
class LocalRouterInterceptor : RouteInterceptor {

    private val tag = "LocalRouterInterceptor"

    override fun intercept(route: String, context: Context, params: Map<String, Any?>?): Boolean {
        DebugLog.logger.logDebug(tag, "----intercept------")
        val _params = HashMap<String, Any?>()
        if (params != null) {
            _params.putAll(params)
        }
        val routeUtils = RouteUtils
        // This parse runs outside the try block, so an exception from it propagates to the caller.
        val routeParams = routeUtils.getRouteParams(route)
        _params.putAll(routeParams)
        if (!routeUtils.isLocalRoute(route)) {
            return false
        }
        try {
            DebugLog.logger.logDebug(tag, "sign->" + routeUtils.getSign(route))
            DebugLog.logger.logDebug(tag, "route->" + routeUtils.getRoute(route))
            _params["sign"] = routeUtils.getSign(route)
            val postcard = ARouter.getInstance().build(routeUtils.getRoute(route))
            routeUtils.fillParams(postcard, _params)
            DebugLog.logger.logDebug(tag, "跳转本地页面")
            NavigationHook.onNavigate(postcard)
            postcard.navigation(context)
            return true
        } catch (e: Exception) {
        }
        return false
    }
}
