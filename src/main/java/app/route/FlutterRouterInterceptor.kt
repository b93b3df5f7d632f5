/*
 * Builds FlutterBoost route options from a route and dispatches them through AppContext when
 * RouteUtils reports a Flutter route. Params are merged in order: the caller's map, then params
 * parsed from the route, then the page sign. The options_* keys set opacity, request code and
 * unique id. Any exception while building or dispatching yields false.
 */
package app.route

import android.content.Context

import app.debuglog.DebugLog

import java.util.HashMap

import app.context.AppContext
import com.idlefish.flutterboost.FlutterBoostRouteOptions

/**
 * flutter路由拦截器
 */
class FlutterRouterInterceptor : RouteInterceptor {

    private val tag = "FlutterRouterInterceptor"

    override fun intercept(route: String, context: Context, params: Map<String, Any?>?): Boolean {
        DebugLog.logger.logDebug(tag, "----intercept------")
        val _params = HashMap<String, Any?>()
        if (params != null) {
            _params.putAll(params)
        }
        val routeUtils = RouteUtils
        // A parse failure is swallowed, so the route's own params are simply absent.
        try {
            val routeParams = routeUtils.getRouteParams(route)
            _params.putAll(routeParams)
        } catch (e: Exception) {
        }
        val schemeParams = mutableMapOf<String, Any?>()
        schemeParams["hmas_page_sign"] = routeUtils.getSign(route)
        // schemeParams holds the merged map under a custom key and also gets each entry copied
        // flat by putAll below.
        schemeParams["hmas_page_custom_parameter"] = _params
        _params["hmas_page_sign"] = routeUtils.getSign(route)
        schemeParams.putAll(_params)
        // The merging above runs even for routes this interceptor declines.
        if (!routeUtils.isFlutterRoute(route)) {
            return false
        }
        try {
            var opaque = true
            if (_params.containsKey("options_opaque")) {
                opaque = _params["options_opaque"] == true
            }
            var requestCode = 0
            if (_params.containsKey("options_requestCode")) {
                requestCode = _params["options_requestCode"].toString().toInt()
            }
            var uniqueId: String? = null
            if (_params.containsKey("options_uniqueId")) {
                uniqueId = _params["options_uniqueId"].toString()
            }
            val request = FlutterBoostRouteOptions.Builder().pageName(routeUtils.getPageName(route)).requestCode(requestCode)
                .opaque(opaque).uniqueId(uniqueId).arguments(schemeParams).build()
            AppContext.getInstance().dispatch(request)
            return true
        } catch (e: Exception) {
        }
        return false
    }

}
