/*
 * Checks both directions of FlutterChannel through the engine's Dart side. A method call reaches a
 * handler added to extraMethodCallHandlers, and its result comes back wrapped in a list. Events
 * passed to sendEventMessage reach the Dart listener only between a listen call and a cancel call.
 */
package app.flutter

import com.idlefish.flutterboost.FlutterBoost
import com.zenbefen.android.mod_flutter.FlutterChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlutterChannelTest {
    @Test
    fun callsReachEveryHandlerAndEventsReachTheListenerUntilCancel() {
        val seen = ArrayList<String>()
        // This handler records each method name and answers with argument a, so the reply shows
        // that the value made a round trip.
        val handler = object : MethodChannel.MethodCallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
                seen.add(call.method)
                result.success(call.argument<String>("a"))
            }
        }
        FlutterChannel.extraMethodCallHandlers.add(handler)
        try {
            val dart = FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide
            val replies = ArrayList<Any?>()
            dart.send("flutter.io/native_channel_method", MethodCall("echo", mapOf("a" to "b"))) { replies.add(it) }
            assertEquals(listOf("echo"), seen)
            // A success reply arrives as a one-element list, here the list holding b.
            assertEquals(listOf(listOf("b")), replies)

            val events = ArrayList<Any?>()
            dart.setMessageHandler("flutter.io/native_event_channel_method") { message, _ -> events.add(message) }
            // No listen has been sent yet, so this event has no sink and never reaches the Dart
            // side.
            FlutterChannel.sendEventMessage("dropped", hashMapOf("data" to "0"))
            dart.send("flutter.io/native_event_channel_method", MethodCall("listen", null))
            FlutterChannel.sendEventMessage("sendAudioPlayData", hashMapOf("data" to "1"))
            dart.send("flutter.io/native_event_channel_method", MethodCall("cancel", null))
            // After cancel the sink is gone, so this event is dropped too.
            FlutterChannel.sendEventMessage("dropped", hashMapOf("data" to "2"))
            // Only the event with data 1 arrives, wrapped in a list as a map of method and
            // arguments.
            assertEquals(listOf(listOf(mapOf("method" to "sendAudioPlayData", "arguments" to mapOf("data" to "1")))), events)
        } finally {
            // The handler list is shared across tests in the process, so the handler is removed
            // even if an assertion fails.
            FlutterChannel.extraMethodCallHandlers.remove(handler)
        }
    }
}
