/*
 * Registers the WeChat pay brand as the config would, pays through PayManager and reads each
 * answer from CallbackRegistry by order key. With PayClient's paid flag left false, the registered
 * brand answers errCode -1, while an unregistered brand answers nothing.
 */
package pay

import android.app.Activity
import app.callback.CallbackRegistry
import com.zenbefen.android.lib_architecture.model.PayRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PayManagerTest {
    @Test
    fun aRegisteredBrandAnswersUnpaid() {
        Robolectric.buildActivity(Activity::class.java).setup()
        // What the config does for HGWeChatPay.
        PayManager.register("WeChatPay", mapOf("appId" to "wx1", "appSecret" to null))
        PayManager.pay("WeChatPay", PayRequest("order1", "{}"))
        assertEquals(-1, CallbackRegistry.get("order1", JSONObject::class.java).value!!.getInt("errCode"))
        PayManager.pay("alipay", PayRequest("order2", "{}"))
        assertNull(CallbackRegistry.get("order2", JSONObject::class.java).value)
    }
}
