/*
 * Tests the audio float window that Flutter's playAudio call controls on the FlutterBoost engine's
 * native_channel_method channel. The first call sets a one-item play list and plays it, and later
 * calls with floatWindowType show or hide the window. Without the overlay permission, show brings
 * up a prompt, and refusing it leaves no bar. With the permission, the bar is attached as the
 * decor view's last child and shows the item's title. AudioManager keeps this state globally, so
 * the finally block stops playback and resets every field the test touched.
 */
package app.overlay

import launch.interceptor.freshAudioPlayer
import launch.interceptor.dropAudioPlayer
import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.idlefish.flutterboost.FlutterBoost
import com.zenbefen.android.lib_hogeview.view.audio.AudioManager
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.util.DataSource

/** Flutter's playAudio shows the audio float window over the page (FlutterOverlayAttacher) and hides it. */
@RunWith(RobolectricTestRunner::class)
class FloatingOverlayTest {
    /**
     * The main looper is drained after each call, so anything the handler posted has run before
     * the test looks.
     */
    private fun playAudio(args: Map<String, Any?>) {
        FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide
            .send("flutter.io/native_channel_method", MethodCall("playAudio", args)) {}
        shadowOf(Looper.getMainLooper()).idle()
    }

    // The bar FloatWindowService adds as the decor view's last child, if there.
    private fun bar(activity: Activity) = (activity.window.decorView as ViewGroup).let { decor ->
        ((decor.getChildAt(decor.childCount - 1) as? ViewGroup)?.getChildAt(0) as? TextView)?.text?.toString()
    }

    @Test
    fun showAsksForTheOverlayPermissionThenAttachesTheBarAndHideRemovesIt() {
        val url = "http://localhost/f.m3u8"
        // This is paired with dropAudioPlayer in the finally block.
        freshAudioPlayer(url)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        try {
            playAudio(mapOf("playData" to listOf(mapOf("id" to "f1", "title" to "Morning", "m3u8" to url)), "index" to 0, "state" to "play"))
            // Without the permission: the prompt, refused here.
            ShadowSettings.setCanDrawOverlays(false)
            playAudio(mapOf("floatWindowType" to "show"))
            // Pressing the negative button refuses the prompt, so no bar may be attached.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            assertEquals(null, bar(activity))
            ShadowSettings.setCanDrawOverlays(true)
            playAudio(mapOf("floatWindowType" to "show"))
            assertTrue(AudioManager.isFloatShowing())
            // The bar's text ends with the title of the playing item.
            assertTrue(bar(activity)!!.endsWith("Morning"))
            playAudio(mapOf("floatWindowType" to "hide"))
            assertEquals(false, AudioManager.isFloatShowing())
            assertEquals(null, bar(activity))
        } finally {
            // Overlay permission, player, float flag, current state, play list and the refused
            // flag are all global, so each is reset even when an assertion fails.
            ShadowSettings.setCanDrawOverlays(false)
            AudioManager.player().stop()
            dropAudioPlayer()
            AudioManager.floatShowing = false
            AudioManager.setCurrentState(-1)
            AudioManager.setPlayList(ArrayList())
            AudioManager.setFloatPermissionRefused(false)
        }
    }
}
