/*
 * Runs code on the main thread through one Handler, which is bound to the main looper when the
 * object first loads.
 */
package app.common2

import android.os.Handler
import android.os.Looper

object ThreadUtil {
    private val mainHandler = Handler(Looper.getMainLooper())

    // Runs at once when already on the main thread, else posts to it.
    fun runOnMain(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post(action)
    }
}
