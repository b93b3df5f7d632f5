/*
 * Wraps a parameter map as a no-argument function that, when invoked later, passes it to Flutter.
 */
package app.route

import app.context.AppContext

// 发送参数到Flutter
class FlutterParamsSender(private val params: Map<String, Any?>) : () -> Unit {
    override fun invoke() {
        sendParams()
    }
    
    fun sendParams() {
        AppContext.instance().callFlutter("sendParamsToFlutter", params)
    }
}
