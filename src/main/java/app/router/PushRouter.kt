/*
 * Sends a route string to the first interceptor that accepts it. push asks a fixed list in order
 * and stops at the first intercept that returns true, so an earlier interceptor wins a route that
 * several could take. Every other entry point is an alias of push and gives the same result. A
 * thrown exception is logged under the tag PushRouter and returns false, the same as a route no
 * interceptor takes.
 */
package app.router

import android.content.Context
import app.debuglog.DebugLog
import app.route.AppRouteInterceptor
import app.route.DefaultRouteInterceptor
import app.route.FlutterRouterInterceptor
import app.route.HooH5RouterInterceptor
import app.route.LocalRouterInterceptor
import app.route.OtherSchemeRouteInterceptor
import app.route.WebRouteInterceptor

/**
 * 路由入口：依次交给各拦截器，直到有一个处理
 */
object PushRouter {
    val instance get() = this

    // Default comes last: it rewrites any relative route to hmas:// and pushes it again.
    private val interceptors = listOf(
        AppRouteInterceptor(), WebRouteInterceptor(), HooH5RouterInterceptor(), LocalRouterInterceptor(),
        FlutterRouterInterceptor(), OtherSchemeRouteInterceptor(), DefaultRouteInterceptor()
    )

    /** Returns false when no interceptor takes the route, or one fails on it. */
    fun push(route: String, context: Context, params: Map<String, Any?>? = null): Boolean = try {
        // any stops at the first true, so the interceptors after the one that takes the route are
        // never asked.
        interceptors.any { it.intercept(route, context, params) }
    } catch (e: Exception) {
        DebugLog.logDebugTagged("PushRouter", "$route: $e")
        false
    }

    fun route(route: String, context: Context, params: Map<String, Any?>? = null) = push(route, context, params)

    fun navigate(route: String, context: Context) = push(route, context)

    fun navigateWithParams(route: String, context: Context, params: Map<String, Any?>) = push(route, context, params)

    fun tryOpenPage(route: String, context: Context, params: Map<String, Any?>) = push(route, context, params)

    fun openPage(route: String, context: Context) = push(route, context)

    fun open(route: String, context: Context) = push(route, context)
}
