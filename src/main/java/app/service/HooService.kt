/*
 * A bound service whose binder passes each callHooExpandMethod to
 * DravoNorFunctionUtil.dispatchExpandMethod, with the method name, argument string and callback
 * unchanged.
 */
package app.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.zenbefen.android.lib_architecture.framework.HooAidlCallback
import com.zenbefen.android.lib_architecture.framework.HooAidlInterface
import dravonor.DravoNorFunctionUtil

/** The host-extension service that DravoNorFunctionUtil binds when it does not call directly. */
class HooService : Service() {
    /**
     * One binder object is created per service and returned to every client that binds.
     */
    private val binder = object : HooAidlInterface.Stub() {
        override fun callHooExpandMethod(methodName: String, arguments: String, callback: HooAidlCallback) =
            DravoNorFunctionUtil.dispatchExpandMethod(methodName, arguments, callback)
    }

    override fun onBind(intent: Intent?): IBinder = binder
}
