/*
 * Builds a news platform view inside a Flutter activity and lays a video overlay and an image
 * overlay over its page, as the page script would. Raw touch events then go to the inner WebView,
 * so the overlays are reached only through the page. The finally block detaches the singleton
 * player and disposes the view even when an assertion fails.
 */
package app.render

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.WebView
import app.dialog.ActionSheetDialog
import app.nativevideo.PlatformWebView
import app.platformview.NewsWebViewFactory
import app.player.VideoPlayerController
import com.zenbefen.android.lib_hogeview.model.RenderBeanItem
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import launch.interceptor.awaitMain
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The native views laid over a news page take no touches themselves; a tap or long press on the page reaches them. */
@RunWith(RobolectricTestRunner::class)
class NewsPageTapTest {
    @Test
    fun aTapPlaysTheVideoAndALongPressOffersTheImageActions() {
        val activity = Robolectric.buildActivity(HogeFlutterActivity::class.java).setup().get()
        // The JSON is keyed by item name: v carries a video URL and title, and i carries the host,
        // path and file name of an image.
        val attachments = """{"v":{"video_url":"https://h/v.mp4","title":"V"},"i":{"host":"https://h/","filepath":"p/","filename":"f.jpg"}}"""
        // The factory gets the engine's Dart executor and an empty callback. The creation
        // arguments have empty html and sign and carry the attachments.
        val news = NewsWebViewFactory(FlutterEngine(activity).dartExecutor) {}
            .create(activity, 5, mapOf("hmas_html" to "", "hmas_sign" to "", "hmas_attachments" to attachments)) as PlatformWebView
        activity.addContentView(news.getView(), ViewGroup.LayoutParams(800, 1200))
        val page = news.webView!!
        // What the page's script asks for (hmasRender.render) with the page at scale 1 (Robolectric's web view has 0).
        for ((name, type, top) in listOf(Triple("v", "video", 0), Triple("i", "image", 400))) {
            // The video sits at top 0 and the image at top 400, so a touch at y 100 reaches the
            // video and one at y 500 reaches the image.
            val item = RenderViewUtil.createRenderView(page, RenderBeanItem(name, type), JSONObject(attachments), 0, "[]", 300, 200)!!
            page.placeOverPage(item, 300, 200, 0, top)
        }
        val web = page.iWebView as WebView
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState; x 150 lies
        // inside both overlays.
        val touch = { action: Int, y: Float -> web.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 150f, y, 0)) }
        try {
            touch(MotionEvent.ACTION_DOWN, 100f)
            touch(MotionEvent.ACTION_UP, 100f)
            // The tap adds a player view, giving three children over the page.
            assertEquals(3, web.childCount) // the player, over the preview and the image
            touch(MotionEvent.ACTION_DOWN, 500f)
            // A down with no up, held for 1 s of main-loop time, counts as a long press on the
            // image.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            awaitMain { ShadowDialog.getLatestDialog() is ActionSheetDialog }
            assertNotNull(ShadowDialog.getLatestDialog() as? ActionSheetDialog)
        } finally {
            VideoPlayerController.getInstance().detachPlayer(activity)
            news.dispose()
        }
    }
}
