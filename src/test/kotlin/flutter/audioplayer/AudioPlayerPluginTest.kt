/*
 * Sends method calls on the hmas_audio_player channel of the FlutterBoost engine, as the Dart side
 * would, and checks the replies. A success comes back as a one-element list, an error as a list
 * that starts with its code, and an unknown method as null. call only sees replies given during
 * send, and otherwise returns "none".
 */
package flutter.audioplayer

import android.app.Activity
import com.idlefish.flutterboost.FlutterBoost
import io.flutter.plugin.common.MethodCall
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioPlayerPluginTest {
    private val engine = FlutterBoost.instance().getEngine()!!

    // The reply envelope, or "none" when nothing replied.
    private fun call(method: String, args: Any? = null): Any? {
        // The "none" start value tells apart a handler that did not reply from one that replied
        // null.
        var reply: Any? = "none"
        engine.dartExecutor.dartSide.send("hmas_audio_player", MethodCall(method, args)) { reply = it }
        return reply
    }

    @Test
    fun methodsDrivePlayListIndexAndSpeed() {
        assertEquals(listOf("Android ${android.os.Build.VERSION.RELEASE}"), call("getPlatformVersion"))
        val playData = listOf(
            mapOf("id" to "a1", "title" to "A", "m3u8" to "http://localhost/a.m3u8"),
            mapOf("id" to "b2", "title" to "B", "m3u8" to "http://localhost/b.m3u8")
        )
        // setPlayData answers with the number of items stored, here 2.
        assertEquals(listOf(2), call("setPlayData", mapOf("playData" to playData)))
        assertEquals(listOf(1), call("setPlayIndex", mapOf("index" to 1)))
        // The double 1.5 comes back as the float 1.5f.
        assertEquals(listOf(1.5f), call("setAudioPlaySpeed", mapOf("playSpeed" to 1.5)))
        assertEquals(listOf(true), call("setAudioSeekTime", mapOf("seekTime" to 1.5)))
        // The play data comes back as a JSON string holding the current id, the index and the
        // list; index 1 is b2.
        val data = JSONObject((call("getPlayAudioData") as List<*>)[0] as String)
        assertEquals("b2", data.getString("id"))
        assertEquals(1, data.getInt("index"))
        assertEquals(2, data.getJSONArray("playData").length())
        Robolectric.buildActivity(Activity::class.java).setup()
        // Showing the float window answers true and hiding it answers false, with an activity
        // resumed first.
        assertEquals(listOf(true), call("setAudioFloatWindowType", mapOf("floatWindowType" to "show")))
        assertEquals(listOf(false), call("setAudioFloatWindowType", mapOf("floatWindowType" to "hide")))
        assertEquals(listOf(true), call("clearPlayData"))
        // After clearPlayData the list is empty.
        assertEquals(0, JSONObject((call("getPlayAudioData") as List<*>)[0] as String).getJSONArray("playData").length())
    }

    @Test
    fun badArgumentsGetAnErrorAndUnknownMethodsAreNotImplemented() {
        // Index 5 is beyond any list set in these tests, which never exceeds two items, so it gets
        // the error envelope.
        assertEquals("error", (call("setPlayIndex", mapOf("index" to 5)) as List<*>)[0])
        // The error envelope here is code "error", message "state" and no details for an unknown
        // state value.
        assertEquals(listOf("error", "state", null), call("setAudioPlayState", mapOf("state" to "fly")))
        assertEquals(null, call("nope"))
    }
}
