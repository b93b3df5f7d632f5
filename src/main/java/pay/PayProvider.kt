/*
 * Defines what each payment provider must supply for PayManager to initialise it, start payments
 * and pass responses.
 */
package pay

import android.content.Context
import listener.ActivityResultListener
import com.zenbefen.android.lib_architecture.model.PayRequest

abstract class PayProvider {

    abstract fun init(context: Context, keyMap: Map<String, String>)

    abstract fun pay(context: Context, payRequest: PayRequest)

    abstract fun onResponse(context: Context, response: Any)

    /**
     * Defaults to null, and PayManager then skips this provider when forwarding activity results.
     */
    open val handler: ActivityResultListener?
        get() = null
}
