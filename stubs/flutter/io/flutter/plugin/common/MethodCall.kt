// Flutter engine stand-in: a method call as the Dart side sends it.
package io.flutter.plugin.common

import org.json.JSONObject

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {

    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = when (arguments) {
        null -> null
        is Map<*, *> -> arguments[key] as T?
        is JSONObject -> arguments.opt(key) as T?
        else -> throw ClassCastException()
    }

    fun hasArgument(key: String): Boolean = when (arguments) {
        null -> false
        is Map<*, *> -> arguments.containsKey(key)
        is JSONObject -> arguments.has(key)
        else -> throw ClassCastException()
    }
}
