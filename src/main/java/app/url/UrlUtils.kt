/*
 * Adds query parameters to a URL with Uri.Builder, which encodes each key and value.
 */
package app.url

import android.net.Uri

/**
 * 链接参数拼接
 */
object UrlUtils {
    /** The url with the params added to its query; null when there is nothing to add. */
    fun appendParams(url: String, params: Map<String, Any>): String? {
        if (params.isEmpty()) return null
        val builder = Uri.parse(url).buildUpon()
        // Each value is turned into text with toString, so 1 and true become "1" and "true".
        params.forEach { (key, value) -> builder.appendQueryParameter(key, value.toString()) }
        return builder.build().toString()
    }
}
