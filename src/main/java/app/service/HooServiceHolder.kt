/*
 * Holds process-wide state that callers read. directCall starts as true, and aidlInterface stays
 * null until setAidlInterface gives it an interface.
 */
package app.service

import com.zenbefen.android.lib_architecture.framework.HooAidlInterface

/** How host-extension calls reach the host: directly, or through the bound HooService. */
object HooServiceHolder {
    var directCall = true
        private set
    var aidlInterface: HooAidlInterface? = null
        private set

    fun setDirectCall(directCall: Boolean) {
        this.directCall = directCall
    }

    fun setAidlInterface(aidlInterface: HooAidlInterface?) {
        this.aidlInterface = aidlInterface
    }
}
