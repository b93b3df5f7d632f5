/*
 * Tests PlatformWebView, the article platform view, both through NewsWebViewFactory and
 * constructed directly. An article is rendered from hmas_html and hmas_attachments passed in by
 * Flutter, or fetched by id from the newsDetail API, which serveApi points at a local ApiServer
 * serving files from a temp directory. loaded waits on the main thread until the web view has been
 * given its data. ConfigCenter is global, so tests that repoint the API save its configs first and
 * store them back afterwards.
 */
package app.nativevideo

import launch.interceptor.serveApi
import launch.interceptor.awaitMain
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.platformview.NewsWebViewFactory
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import com.zenbefen.android.mod_flutter.FlutterChannel
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.reactivex.plugins.RxJavaPlugins
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ApiServer
import java.io.File
import java.nio.file.Files

/** A main-frame GET of [url], as a web view hands it to its client (also for PlatformH5WebViewTest). */
internal fun request(url: String) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

@RunWith(RobolectricTestRunner::class)
class PlatformWebViewTest {
    /**
     * Each test instance gets its own data directory and server. A file written there, named after
     * an API, is served as that API's response.
     */
    private val data = Files.createTempDirectory("api").toFile()
    private val server = ApiServer(data).start()

    @After
    fun stop() = server.stop()

    private fun loaded(web: WebView): String? {
        // Loading can finish after the view is created, for example while waiting on the server.
        // This waits until loadDataWithBaseURL has been called, and the result is null if it never
        // was.
        awaitMain { shadowOf(web).lastLoadDataWithBaseURL != null }
        return shadowOf(web).lastLoadDataWithBaseURL?.data
    }

    @Test
    fun rendersArticlesRoutesLinksReportsAndShowsDanmaku() {
        val activity = Robolectric.buildActivity(HogeFlutterActivity::class.java).setup().get()
        val links = ArrayList<String>()
        val engine = FlutterEngine(activity)
        val factory = NewsWebViewFactory(engine.dartExecutor) { links.add(it) }
        // The hmas_sign zhengwen selects the asset folder used as the base URL. The title reaches
        // the page inside JSON in the loaded data.
        val view = factory.create(activity, 7, mapOf("hmas_html" to "", "hmas_sign" to "zhengwen", "hmas_attachments" to "{}", "title" to "Hello")) as PlatformWebView
        activity.addContentView(view.getView(), ViewGroup.LayoutParams(800, 1200)) // the page loads once shown
        val web = view.webView!!.iWebView as WebView
        assertTrue(loaded(web)!!.contains("\"title\":\"Hello\""))
        assertEquals("file:///android_asset/zhengwen/", shadowOf(web).lastLoadDataWithBaseURL.baseUrl)

        // The by-id path fetches newsDetail, and this file is that response. Its title must appear
        // in the page that loads.
        File(data, "newsDetail.json").writeText("""{"hmas_sign":"","hmas_html":"","hmas_mark":"","hmas_attachments":"[]","title":"By id"}""")
        // The configs are copied before serveApi changes the API address, and stored back once the
        // by-id page has loaded.
        val configs = HashMap(ConfigCenter.configs)
        serveApi("newsDetail", server.url) // the news API on the stand-in server
        val byId = factory.create(activity, 8, mapOf("id" to "42")) as PlatformWebView
        activity.addContentView(byId.getView(), ViewGroup.LayoutParams(800, 1200))
        assertTrue(loaded(byId.webView!!.iWebView as WebView)!!.contains("By id"))
        ConfigCenter.storeConfigMap(configs)

        val client = shadowOf(web).webViewClient
        // An https link is consumed by the client and handed to the callback given to the factory,
        // instead of being loaded in place.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://example.com/n")))
        assertEquals(listOf("https://example.com/n"), links)
        // A tel link is also consumed, not loaded.
        assertTrue(client.shouldOverrideUrlLoading(web, request("tel:10086")))

        // nativeInvokeFlutter is pointed at a channel on this engine, so the read-percent report
        // can be captured by the handler below.
        FlutterChannel.nativeInvokeFlutter = MethodChannel(engine.dartExecutor, "native_invoke_flutter")
        val sent = ArrayList<MethodCall>()
        engine.dartExecutor.dartSide.setMessageHandler("native_invoke_flutter") { message, reply -> sent.add(message as MethodCall); reply.reply(null) }
        view.reportReadPercent()
        // The view sign joins the view type and the id 7 given at creation.
        assertTrue(sent.single().arguments.toString().contains("\"viewSign\":\"hmas_native_news_webview_7\""))

        // byId is disposed first so that only one live view reacts to the shared refresh bus.
        byId.dispose()
        // A comment may be a plain string or a map with text. Posting to the bus adds a danmaku
        // layer beside the web view, which gives its parent two children.
        PlatformWebView.refreshBus.value = mapOf("comments" to listOf("hi", mapOf("text" to "yo")), "textColor" to listOf("#FF0000"))
        assertEquals(2, (web.parent as ViewGroup).childCount)
        view.dispose()
    }

    private fun page(args: Map<String, Any>): PlatformWebView {
        val activity = Robolectric.buildActivity(HogeFlutterActivity::class.java).setup().get()
        // The view is built directly with id 9 and a link callback that does nothing.
        return PlatformWebView(activity, FlutterEngine(activity).dartExecutor, 9, args) {}
    }

    @Test
    fun aPageAskingForCameraOrMicrophoneIsDenied() {
        val view = page(mapOf("hmas_html" to "", "hmas_attachments" to "{}"))
        val answers = ArrayList<String>()
        // A request for camera and microphone must be denied outright, with no grant of any part
        // of it.
        shadowOf(view.webView!!.iWebView as WebView).webChromeClient!!.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin() = Uri.parse("https://example.com")
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<String>) { answers.add("grant") }
            override fun deny() { answers.add("deny") }
        })
        assertEquals(listOf("deny"), answers)
        view.dispose()
    }

    @Test
    fun anArticleThatArrivesAfterDisposeIsDropped() {
        val errors = ArrayList<Throwable>()
        // RxJava hands errors it cannot deliver, such as a result or failure arriving after
        // disposal, to this handler. The test requires that none arrive.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        File(data, "newsDetail.json").writeText("""{"hmas_html":"","hmas_attachments":"[]","title":"Late"}""")
        val configs = HashMap(ConfigCenter.configs)
        serveApi("newsDetail", server.url)
        try {
            // The view is disposed right after creation, while its article request is still
            // pending.
            page(mapOf("id" to "42")).dispose()
            // The test first waits until the request has reached the server. It then gives a late
            // error a bounded wait to show up before asserting there is none.
            awaitMain { server.requests.isNotEmpty() }
            awaitMain(1000) { errors.isNotEmpty() }
            assertEquals(listOf<Throwable>(), errors)
        } finally {
            // The error handler and the configs are global, so they are reset even when an
            // assertion fails.
            RxJavaPlugins.setErrorHandler(null)
            ConfigCenter.storeConfigMap(configs)
        }
    }
}
