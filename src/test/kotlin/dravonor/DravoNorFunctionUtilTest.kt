/*
 * Uses DravoNorFunctionUtil as the expand-method handler of the HooSDK singleton. Calls first go
 * directly through the SDK, then through a HooService binding, and the exit call ends the test.
 * The subscription set by the first direct call can still be read through the service, so both
 * paths share the same state. Every callback appends to replies, so last() is always the latest
 * answer.
 */
package dravonor

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import app.service.HooService
import com.zenbefen.hoosdk.framework.HooSDK
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DravoNorFunctionUtilTest {
    @Test
    fun methodsAnswerDirectlyAndThroughTheBoundService() {
        val replies = ArrayList<String?>()
        val sdk = HooSDK.getInstance()
        sdk.expandMethod = DravoNorFunctionUtil
        // The flag is sent as the string "1" and comes back unchanged as "1".
        sdk.callExpandMethod("hmasStateManage", """{"methodName":"setSubscribe","arguments":{"subscribeID":"s1","isSubscribed":"1"}}""") { replies.add(it) }
        sdk.callExpandMethod("hmasStateManage", """{"methodName":"getIsSubscribed","arguments":{"subscribeID":"s1"}}""") { replies.add(it) }
        assertEquals("""{"isSubscribed":"1"}""", replies.last())
        sdk.callExpandMethod("getAppSystemInfo", "{}") { replies.add(it) }
        JSONObject(replies.last()!!) // the device info answers as JSON
        // Three replies means setSubscribe answered too, not only the two getters.
        assertEquals(3, replies.size)

        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.setupService(HooService::class.java)
        // This tells Robolectric's bindService to hand HooService's binder to an intent with this
        // action and package; without it the bind would find nothing.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.android.hoge.action.HooService").setPackage(app.packageName), ComponentName(app, HooService::class.java), service.onBind(null))
        DravoNorFunctionUtil.bindHooService {}
        // Idling delivers the connection callback before the call that needs the bound service.
        shadowOf(Looper.getMainLooper()).idle()
        DravoNorFunctionUtil.callHooExpandMethod("hmasStateManage", """{"methodName":"getIsSubscribedArray"}""") { replies.add(it) }
        // Only s1 was subscribed, by the direct call above.
        assertEquals("""["s1"]""", replies.last())

        sdk.callExpandMethod("exitUniApp", "{}") {}
        // After exitUniApp the SDK reports it is no longer running.
        assertFalse(sdk.isRunning)
    }
}
