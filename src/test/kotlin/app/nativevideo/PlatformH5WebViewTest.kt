/*
 * Tests the H5 platform view made by H5WebViewFactory on a fresh engine's DartExecutor. A view is
 * given either an outlink, loaded as a URL, or hmas_html, wrapped into a page whose viewport
 * disables user scaling. Its WebViewClient lets ordinary links load in place and takes over links
 * whose query carries _ddtarget=push, starting an activity for them.
 */
package app.nativevideo

import android.app.Activity
import android.webkit.WebView
import app.platformview.H5WebViewFactory
import com.zenbefen.android.hoowebsdk.webview.framework.external.HogeWebView
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlatformH5WebViewTest {
    @Test
    fun loadsUrlOrHtmlAndRoutesPushLinks() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val factory = H5WebViewFactory(FlutterEngine(activity).dartExecutor) {}
        // Every call creates a new view. iWebView inside the HogeWebView is the platform WebView
        // the shadows inspect.
        val web = { args: Map<String, Any> -> ((factory.create(activity, 1, args).getView() as HogeWebView).iWebView as WebView) }

        val byUrl = web(mapOf("outlink" to "https://example.com/a"))
        assertEquals("https://example.com/a", shadowOf(byUrl).lastLoadedUrl)
        val html = shadowOf(web(mapOf("hmas_html" to "<p>hi</p>"))).lastLoadDataWithBaseURL.data
        // The HTML fragment is placed last, right before the closing html tag.
        assertTrue(html.contains("user-scalable=no") && html.endsWith("<p>hi</p></html>"))

        val client = shadowOf(byUrl).webViewClient
        // false means the client leaves an ordinary link for the web view to load itself.
        assertFalse(client.shouldOverrideUrlLoading(byUrl, request("https://example.com/b")))
        // true means the client handled the push link itself, here by starting an activity, which
        // the next assertion finds.
        assertTrue(client.shouldOverrideUrlLoading(byUrl, request("https://example.com/c?_ddtarget=push")))
        assertNotNull(shadowOf(activity).nextStartedActivity)
    }
}
