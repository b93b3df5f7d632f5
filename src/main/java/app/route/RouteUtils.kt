/*
 * Parses and builds route strings and forwards calls to Flutter. It keeps no state, and many of
 * its methods are aliases of a few parsers. Parsing uses plain substrings, and only
 * parseQueryParams decodes values. In parseParams every '#' in the query also splits, a key
 * without '=' gets "", and a repeated key keeps its last value.
 */
package app.route

import android.net.Uri
import com.alibaba.android.arouter.facade.Postcard
import com.zenbefen.android.mod_flutter.FlutterChannel
import io.flutter.plugin.common.MethodChannel

/**
 * 路由解析："hmas://<sign>/<pageName>?query"
 */
object RouteUtils {
    val instance get() = this

    /** Query of a route, values as written: "a?x=1&y=2" gives {x=1, y=2}; a "#9" after it gives id 9. */
    fun parseParams(route: String): Map<String, Any> =
        route.substringAfter('?', "").replace("#", "&id=").split('&').filter { it.isNotEmpty() }
            .associate { it.substringBefore('=') to it.substringAfter('=', "") }

    /** Query of a route with its values URL-decoded. */
    fun parseQueryParams(route: String): Map<String, Any> = parseParams(route).mapValues { Uri.decode(it.value as String) }

    /** A route without a scheme gets hmas://, so it reads as a URL. */
    fun toUrl(route: String) = if (route.contains("://")) route else "hmas://$route"

    fun getSign(route: String) = route.substringAfter("://").substringBefore('?').substringBefore('/')

    fun getPageName(route: String) = route.substringAfter("://").substringBefore('?').substringAfter('/', "")

    /** The ARouter path of a native page route: "hmas://scan/ScanStyle1" gives "/scan/ScanStyle1". */
    fun getRoute(route: String) = "/${getSign(route)}/${getPageName(route)}"

    /** Native pages are tried first (by their ARouter path); any other named page is a Flutter page. */
    fun isLocalRoute(route: String) = route.startsWith("hmas://")

    fun isFlutterRoute(route: String) = isLocalRoute(route) && getPageName(route).isNotEmpty()

    fun isInternalRoute(route: String) = isLocalRoute(route)

    /** No page name gives "", so a caller can look the page up by its sign. */
    fun resolveRoute(pageName: String, sign: String) = if (pageName.isEmpty()) "" else "hmas://$sign/$pageName"

    fun buildUrlWithParam(pageName: String, sign: String, pageParam: String?) = resolveRoute(pageName, sign) + "?" + pageParam

    fun applyParams(postcard: Postcard, params: Map<String, Any?>) {
        // Every value is put in as its string form; a null value is passed as null.
        params.forEach { (key, value) -> postcard.withString(key, value?.toString()) }
    }

    // The names other callers use for the members above.
    fun parseUrlParams(url: String) = parseQueryParams(url)
    fun parseRouteParams(route: String) = parseQueryParams(route)
    fun getRouteParams(route: String) = parseQueryParams(route)
    fun getPageCustomParameter(route: String) = parseQueryParams(route)
    fun getPageSign(route: String) = getSign(route)
    fun getUrl(route: String) = getPageName(route)
    fun buildRoute(pageName: String, sign: String) = resolveRoute(pageName, sign)
    fun buildUrl(pageName: String, sign: String) = resolveRoute(pageName, sign)
    fun fillParams(postcard: Postcard, params: Map<String, Any?>) = applyParams(postcard, params)

    /** Calls [method] on the Flutter side; [success] gets its reply (null on error). */
    fun send(method: String, arguments: Any?, success: (Any?) -> Unit) {
        // error and notImplemented both reply null, so success cannot tell them apart from a null
        // result.
        FlutterChannel.nativeInvokeFlutter.invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) = success(result)
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = success(null)
            override fun notImplemented() = success(null)
        })
    }
}
