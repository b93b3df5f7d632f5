/*
 * Opens a route whose URI scheme lies outside a fixed set (web, file, http, https, hmas, hooh5,
 * weapp and internal routes) as an ACTION_VIEW intent from the current activity. It returns false
 * when the route has no scheme, when the scheme is excluded, or when starting the activity throws.
 */
package app.route

import android.content.Context
import android.content.Intent
import android.net.Uri

import app.debuglog.DebugLog

import app.context.AppContext

/**
 * 其他类型路由拦截器
 */
class OtherSchemeRouteInterceptor : RouteInterceptor {

    private val tag = "OtherSchemeRouteInterceptor"

    override fun intercept(route: String, context: Context, params: Map<String, Any?>?): Boolean {
        DebugLog.logger.logDebug(tag, "----intercept------")
        // Only routes with a scheme ("tel:", "market://") go on; relative ones are declined.
        if (Regex("^[a-zA-Z][a-zA-Z0-9+.-]*:").containsMatchIn(route)) {
            DebugLog.logger.logDebug(tag, "------intercept-->     $route")
        } else {
            // 目前不支持相对路径
            return false
        }
        if (route.startsWith("web://") || route.startsWith("file://")
            || route.startsWith("http://")
            || route.startsWith("https://")
            || route.startsWith("hmas://")
            || RouteUtils.isInternalRoute(route)
            || route.startsWith("hooh5://")
            || route.startsWith("weapp://")
        ) {
            return false
        }
        try {
            val mIntent = Intent(Intent.ACTION_VIEW, Uri.parse(route))
            AppContext.getInstance().currentActivity().startActivity(mIntent)
            return true
        } catch (e: Exception) {
        }
        return false
    }
}
