// Stand-in for the HooSDK mini-app runtime (not served): a running mini-app's host calls go to the registered IHooExpandMethod.
package com.zenbefen.hoosdk.framework

import com.zenbefen.android.lib_architecture.framework.HooAidlCallback
import com.zenbefen.android.lib_architecture.interfaces.IHooExpandMethod

class HooSDK private constructor() {
    var expandMethod: IHooExpandMethod? = null
    var isRunning = false
        private set

    /** A mini-app calls a host method; false when no host has registered. */
    fun callExpandMethod(methodName: String, arguments: String, callback: HooAidlCallback): Boolean {
        val host = expandMethod ?: return false
        isRunning = true
        host.callHooExpandMethod(methodName, arguments, callback)
        return true
    }

    /** Closes the running mini-app. */
    fun close() {
        isRunning = false
    }

    companion object {
        private val instance = HooSDK()

        @JvmStatic
        fun getInstance() = instance
    }
}
