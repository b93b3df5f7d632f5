package app.route

import android.net.Uri
import com.alibaba.android.arouter.facade.Postcard
import com.zenbefen.android.mod_flutter.FlutterChannel
import io.flutter.plugin.common.MethodChannel

/**
 * 路由解析："hmas://<sign>/<pageName>?query"，Flutter页面名以 f_ 开头
 */
object RouteUtils {

    /** Query of a route, values as written: "a?x=1&y=2" gives {x=1, y=2}. */
    fun parseParams(route: String): Map<String, Any> =
        route.substringAfter('?', "").split('&').filter { it.isNotEmpty() }
            .associate { it.substringBefore('=') to it.substringAfter('=', "") }

    /** Query of a route with its values URL-decoded. */
    fun parseQueryParams(route: String): Map<String, Any> = parseParams(route).mapValues { Uri.decode(it.value as String) }

    /** A route without a scheme gets hmas://, so it reads as a URL. */
    fun toUrl(route: String) = if (route.contains("://")) route else "hmas://$route"

    fun getSign(route: String) = route.substringAfter("://").substringBefore('?').substringBefore('/')

    fun getPageName(route: String) = route.substringAfter("://").substringBefore('?').substringAfter('/', "")

    /** The ARouter path of a native page route: "hmas://scan/ScanStyle1" gives "/scan/ScanStyle1". */
    fun getRoute(route: String) = "/${getSign(route)}/${getPageName(route)}"

    fun isFlutterRoute(route: String) = route.startsWith("hmas://") && getPageName(route).startsWith("f_")

    fun isLocalRoute(route: String) = route.startsWith("hmas://") && !isFlutterRoute(route)

    fun isInternalRoute(route: String) = isLocalRoute(route) || isFlutterRoute(route)

    fun resolveRoute(pageName: String, sign: String) = "hmas://$sign/$pageName"

    fun buildUrlWithParam(pageName: String, sign: String, pageParam: String?) = resolveRoute(pageName, sign) + "?" + pageParam

    fun applyParams(postcard: Postcard, params: Map<String, Any?>) {
        params.forEach { (key, value) -> postcard.withString(key, value?.toString()) }
    }

    /** Calls [method] on the Flutter side; [success] gets its reply (null on error). */
    fun send(method: String, arguments: Any?, success: (Any?) -> Unit) {
        FlutterChannel.nativeInvokeFlutter.invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) = success(result)
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = success(null)
            override fun notImplemented() = success(null)
        })
    }
}
