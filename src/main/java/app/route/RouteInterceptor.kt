/*
 * One step in a chain that may take over navigation for a route, given a context and optional
 * params.
 */
package app.route

import android.content.Context

/**
 * 路由拦截器：返回true表示已处理，false交给下一个
 */
interface RouteInterceptor {
    fun intercept(route: String, context: Context, params: Map<String, Any?>?): Boolean
}
