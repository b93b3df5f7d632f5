/*
 * Lets a mini-app call a host method by name with JSON arguments; the reply goes to the callback.
 */
package com.zenbefen.android.lib_architecture.interfaces

import com.zenbefen.android.lib_architecture.framework.HooAidlCallback

/** Host methods that a mini-app calls by name, with JSON arguments; the reply goes to callback. */
interface IHooExpandMethod {
    fun callHooExpandMethod(methodName: String, arguments: String, callback: HooAidlCallback)
}
