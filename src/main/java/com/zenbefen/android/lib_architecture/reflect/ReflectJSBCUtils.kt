/*
 * Calls static methods of a class that is looked up by name at run time. call resolves each method
 * by name and parameter types and invokes it with a null receiver. Any reflective failure is only
 * logged, including a missing class, a missing method or an exception thrown inside the method.
 */
package com.zenbefen.android.lib_architecture.reflect

import android.content.Context
import app.debuglog.DebugLog

/**
 * 政务服务SDK模块（comp_jsbc）的反射入口；未集成该模块时只记日志
 */
object ReflectJSBCUtils {
    private const val CLASS_NAME = "com.zenbefen.android.comp_jsbc.JSBCUtils"

    fun goJSBCGovernment(context: Context, accessToken: String, url: String) =
        call("goJSBCGovernment", arrayOf(Context::class.java, String::class.java, String::class.java), context, accessToken, url)

    fun goAuthenticate() = call("goAuthenticate", emptyArray())

    private fun call(name: String, types: Array<Class<*>>, vararg args: Any) {
        try {
            Class.forName(CLASS_NAME).getMethod(name, *types).invoke(null, *args)
        } catch (e: ReflectiveOperationException) {
            DebugLog.logDebugTagged("ReflectJSBCUtils", "$name: $e")
        }
    }
}
