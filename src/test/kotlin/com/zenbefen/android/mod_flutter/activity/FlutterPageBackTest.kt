/*
 * Checks the back key on a HogeFlutterActivity whose content is a native video player view. That
 * view comes from the platform view factory NativeChannelPlugin registers on a FlutterEngine.
 * After the player's own button enters fullscreen, a back press must only leave fullscreen while
 * the activity keeps running. The finally block disposes the view and detaches the player from the
 * shared VideoPlayerController so later tests find no player attached.
 */
package com.zenbefen.android.mod_flutter.activity

import android.os.Looper
import android.view.View
import app.flutter.NativeChannelPlugin
import app.player.VideoPlayerController
import app.nativevideo.NativeVideoPlayerView
import com.zenbefen.android.lib_hogeview.R
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The back key on a Flutter page that shows a native video. */
@RunWith(RobolectricTestRunner::class)
class FlutterPageBackTest {
    @Test
    fun backLeavesTheVideosFullscreenBeforeThePage() {
        val activity = Robolectric.buildActivity(HogeFlutterActivity::class.java).setup().get()
        val engine = FlutterEngine(activity).also { it.plugins.add(NativeChannelPlugin()) }
        val args = hashMapOf<String, Any>("sourceUrl" to "http://localhost/v.mp4", "title" to "Clip", "backStatus" to "2")
        // The factory is looked up by its view type name and builds the view with id 7 from the
        // creation arguments.
        val view = engine.platformViewRegistry.getFactory("hmas_native_video_player")!!.create(activity, 7, args) as NativeVideoPlayerView
        activity.setContentView(view.getView())
        try {
            val player = view.player!!
            player.onViewClick(player.findViewById<View>(R.id.player_action_full_screen))
            assertTrue(player.isFullScreen())
            activity.onBackPressed()
            // Draining the main looper lets the work the back press posted finish before the state
            // is checked.
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(player.isFullScreen())
            assertFalse(activity.isFinishing)
        } finally {
            view.dispose()
            VideoPlayerController.getInstance().detachPlayer(activity)
        }
    }
}
