// FlutterBoost stand-in: a route request.
package com.idlefish.flutterboost

/**
 * Unlike FlutterBoost, whose options come only through the Builder, this stub also has a public
 * constructor.
 */
class FlutterBoostRouteOptions(
    private val pageName: String,
    private val arguments: MutableMap<String, Any?> = HashMap(),
    private val requestCode: Int = 0,
    private val uniqueId: String? = null,
    private val opaque: Boolean = true
) {
    fun pageName() = pageName
    fun arguments() = arguments
    fun requestCode() = requestCode
    fun uniqueId() = uniqueId
    fun opaque() = opaque

    class Builder {
        private var pageName = ""
        private var arguments: Map<String, Any?> = emptyMap()
        private var requestCode = 0
        private var uniqueId: String? = null
        private var opaque = true

        fun pageName(pageName: String) = apply { this.pageName = pageName }
        fun arguments(arguments: Map<String, Any?>) = apply { this.arguments = arguments }
        fun requestCode(requestCode: Int) = apply { this.requestCode = requestCode }
        fun uniqueId(uniqueId: String?) = apply { this.uniqueId = uniqueId }
        fun opaque(opaque: Boolean) = apply { this.opaque = opaque }
        fun build() = FlutterBoostRouteOptions(pageName, HashMap(arguments), requestCode, uniqueId, opaque)
    }
}
