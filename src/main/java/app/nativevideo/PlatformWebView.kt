/*
 * Shows a news article in a native web view hosted as a Flutter platform view, using HTML passed
 * in the creation arguments or HTML fetched by id and filled into an asset template. The
 * constructor builds the view and starts loading. It then attaches the web client, back-press
 * handling and scroll and touch listeners, and subscribes to two shared LiveData sources: one
 * carries bullet comments drawn on a surface over the page, the other asks for a reload.
 * Scrolling, touch release and a height probe after page load keep contentHeight and
 * viewportHeight current, and a read percentage is computed from them and sent to Flutter. Page
 * video fullscreen is shown in a window over the activity, and dispose removes the subscriptions
 * and releases the view.
 */
package app.nativevideo

import android.content.Context
import android.content.MutableContextWrapper
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.context.AppContext
import backpress.OnBackPressedListener
import io.flutter.plugin.common.BinaryMessenger
import com.zenbefen.android.hoowebsdk.webview.DefaultWebView
import com.zenbefen.android.hoowebsdk.webview.adapter.DefaultWebAdapter
import com.zenbefen.android.hoowebsdk.webview.framework.external.HogeWebView
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_base.base.BaseApplication
import com.zenbefen.android.lib_hogeview.R
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import app.common.CommonMethods
import app.common.ValueConverter
import danma.DanmaConfig
import danma.DanmaItem
import danma.DanmaManager
import data.DataSource
import app.report.DataRepository
import network.ResultObserver as RequestCallback
import network.RequestType
import app.callback.CallbackRegistry
import io.flutter.plugin.platform.PlatformView
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.HashMap
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import app.debuglog.DebugLog as Logger
import org.json.JSONObject
import app.player.VideoPlayerController
import app.render.RenderViewUtil
import app.prefs.PreferenceStore as Preferences
import net.rentarex.ResponseSpec
import net.rentarex.Request
import template.HtmlTemplate
import app.common2.DisplayUtils
import app.common2.GsonUtil
import app.common2.SafeExecutor
import app.common2.ViewUtils
import webclient.SimpleWebClientListener

/**
 * args is read once, in init: a hmas_html key means the content arrives inline, otherwise an id
 * key triggers a fetch. callback receives every http, https or weapp link the page tries to open,
 * in place of navigating to it.
 */
class PlatformWebView(
    context: android.content.Context,
    messenger: BinaryMessenger,
    viewId: Int,
    args: Map<String, Any>,
    callback: (url: String) -> Unit
) : PlatformView {
    /**
     * Scrollable page height in pixels (CSS height times the view scale). Zero means not measured
     * yet, and reportReadPercent then reads it from the view itself.
     */
    var contentHeight = 0
    /**
     * Bottom edge of the furthest position reached so far. It only ever grows, so the report
     * reflects the deepest point read, not the current scroll position.
     */
    var viewportHeight = 0
    /**
     * Set once the JavaScript height probe has answered. From then on, scrolling no longer
     * overwrites contentHeight with the view's own estimate.
     */
    var pageLoaded = false
    /**
     * Fed by refreshBus, which lives in the companion object and is shared by all instances, so
     * every live view reacts to each posted payload.
     */
    val commentsListener: Observer<Any> = Observer<Any> { any ->
        if (any != null && any is Map<*, *>) {
            val activity = AppContext.instance().currentActivity()
            val map = any as Map<String?, Any?>
            val comments = map["comments"] as? List<*>
            // Entries may be maps carrying a text field or plain strings. Anything else is
            // dropped, and a missing list yields no items.
            val danmuList: List<String> = comments?.mapNotNull {
                when (it) {
                    is Map<*, *> -> it["text"] as? String
                    is String -> it
                    else -> null
                }
            } ?: emptyList()
            // 位置
            val renderX = ValueConverter.toFloat(map["renderX"], 0f)
            // Defaults are 50dp from the top and half the screen tall. A width or height of 0
            // later becomes MATCH_PARENT.
            val renderY = ValueConverter.toFloat(map["renderY"], ViewUtils.dp2px(50f))
            val renderWidth = ValueConverter.toFloat(map["renderWidth"], 0f)
            val renderHeight = ValueConverter.toFloat(map["renderHeight"], DisplayUtils.getScreenHeight(activity.windowManager) / 2f)
            val fixedSpeed = ValueConverter.toFloat(map["fixedSpeed"], 100f)
            val textSize = ValueConverter.toFloat(map["textFont"], 14f)
            // Strings that Color.parseColor rejects are skipped. If textColor is not a list at
            // all, every item is white.
            val textColors = (map["textColor"] as? List<*>)?.mapNotNull {
                (it as? String)?.let { colorStr ->
                    try {
                        Color.parseColor(colorStr)
                    } catch (e: Exception) {
                        null
                    }
                }
            } ?: listOf(Color.WHITE)

            val controller = DanmaManager.controller

            val danmuSurface = controller?.createView(activity)?.getView()
            webView?.let { wv ->
                val webViewParent = (wv.iWebView as? View)?.parent as? ViewGroup
                // The surface is added only while it has no parent, so a later post does not add
                // it twice. It becomes a sibling of the web view inside the same parent, placed by
                // margins. Example: renderX 0, renderY 150, renderWidth 0, renderHeight 800 gives
                // a MATCH_PARENT by 800 box with a top margin of 150.
                if (danmuSurface != null && webViewParent != null && danmuSurface.parent == null) {
                    val w = if (renderWidth == 0f) FrameLayout.LayoutParams.MATCH_PARENT else renderWidth.toInt()
                    val h = if (renderHeight == 0f) FrameLayout.LayoutParams.MATCH_PARENT else renderHeight.toInt()
                    val layoutParams = FrameLayout.LayoutParams(w, h)
                    layoutParams.leftMargin = renderX.toInt()
                    layoutParams.topMargin = renderY.toInt()
                    webViewParent.addView(danmuSurface, layoutParams)
                }
                val newData = danmuList.map {
                    val item = DanmaItem(it)
                    // Each comment independently picks one of the parsed colors at random.
                    item.textColor = textColors.random(Random)
                    item.fontSize = textSize
                    item
                }
                // Speed is configured before the items are set and playback starts, so the new
                // list scrolls at fixedSpeed.
                if (controller != null) {
                    val config = DanmaConfig()
                    config.speed = fixedSpeed
                    controller.configure(config)
                }
                controller?.setDanmas(newData)
                controller?.start()
            }
        }
    }
    val tag = "PlatformWebView"
    var customView: View? = null
    var customViewCallback: WebChromeClient.CustomViewCallback? = null
    var fullscreen: Boolean? = false
    /**
     * Becomes null in dispose. Posted and delayed work reaches it through ?., so anything that
     * runs after release does nothing.
     */
    var webView: HogeWebView? = null
        private set

    val refreshListener = Observer<Map<*, *>?> { map ->
        handleRefresh(context, map)
    }

    init {
        // Dark mode is read once here, so a later change does not recolor an existing view.
        val innerDarkMode = Preferences.getBoolean("flutter.hmas_newsDarkMode", false)
        Logger.debug(tag, "flutter 创建 WebView")
        webView = HogeWebView(context)
        webView?.id = viewId
        webView!!.setAdapter(DefaultWebAdapter())
        webView!!.setWebViewBackgroundColor(if (innerDarkMode) Color.parseColor("#333333") else Color.WHITE)
        (webView!!.iWebView as View).isClickable = true
        Logger.debug(tag, "args: $args")
        // Inline HTML takes priority. Without it, only an id key triggers a network fetch, and
        // with neither key the view stays empty.
        if (args.containsKey("hmas_html")) {
            loadDetailContent(webView!!, GsonUtil.toJson(args))
        } else {
            Logger.logW(tag, "根据id请求")
            val jsonObject = JSONObject(args)
            if (jsonObject.has("id")) {
                val newId = jsonObject.getString("id")
                loadNewsDetail(newId)
            }
        }
        // The client listener is attached after loading begins. This is possible because
        // loadDetailContent posts the actual load to the view's message queue.
        webView!!.setIWebClientListener(PlatformWebViewClient(callback, this, context))
        RenderViewUtil.bindTo(webView!!)
        AppContext.instance().currentActivity().let {
            if (it is HogeFlutterActivity) {
                // Returns true, consuming the press, only while a fullscreen video view is shown.
                // The press is then spent on leaving fullscreen.
                it.addOnBackPressedListener(object : OnBackPressedListener {
                    override fun onBackPressed(): Boolean {
                        return if (customView != null) {
                            exitFullscreen()
                            true
                        } else {
                            false
                        }
                    }

                    // Pauses every video element on the page when the activity pauses, so audio
                    // does not keep playing in the background.
                    override fun onPause() {
                        SafeExecutor.execute {
                            webView?.loadUrl("javascript:(function(){var videos = document.querySelectorAll('video');[].forEach.call(videos, function(video) { video.pause();});})()")
                        }
                    }
                })
            }
        }
        setupListeners(webView!!)
        // 订阅评论数据
        refreshBus.observeForever(commentsListener)
        CallbackRegistry.get<Map<*, *>>("hmasRefreshPlatformWebView", Map::class.java).observeForever(refreshListener)
    }

    /**
     * Acts only on a request for f_news_detail whose uniqueId matches the HogeFlutterActivity
     * wrapped by this view's MutableContextWrapper context. Requests aimed at other screens are
     * ignored.
     */
    private fun handleRefresh(context: android.content.Context, map: Map<*, *>?) {
        map?.let {
            Logger.debug(tag, map.toString())
            if (context is MutableContextWrapper) {
                if (context.baseContext is HogeFlutterActivity) {
                    val flutterActivity = context.baseContext as? HogeFlutterActivity
                    flutterActivity?.let {
                        Logger.debug(tag, it.uniqueId.toString())
                        if (map["url"] == "f_news_detail" && it.uniqueId == map["uniqueId"]) {
                            val player = VideoPlayerController.getInstance().getPlayer()
                            if (player != null) {
                                // Any active player is closed through its back button and detached
                                // before the page reloads.
                                player.findViewById<View>(R.id.player_header_back)?.performClick()
                                VideoPlayerController.getInstance().detachPlayer(context)
                            }
                            val webView = this.webView?.iWebView as? android.webkit.WebView
                            webView?.run {
                                removeAllViews()
                                // Child views are removed at once, and the reload runs one second
                                // later on the view's queue.
                                postDelayed({ reloadWebView(this) }, 1000)
                            }
                        }
                    }
                }
            }

        }
    }

    private fun reloadWebView(webView: android.webkit.WebView) {
        webView.reload()
    }

    /**
     * fullscreen is set to true even on the early return. When a custom view is already shown, the
     * new callback is told its view was hidden and nothing else changes.
     */
    fun enterFullscreen(context: android.content.Context, webView: View?, callback: WebChromeClient.CustomViewCallback?) {
        fullscreen = true
        if (customView != null) {
            callback?.onCustomViewHidden();
            return;
        }
        val activity = AppContext.instance().currentActivity()
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE  //屏幕旋转
        DisplayUtils.enterFullScreen(activity)
        customView = webView
        customView?.setBackgroundColor(context.resources.getColor(android.R.color.black))
        customViewCallback = callback
        val windowManager = activity.windowManager
        val frameLayoutParams = android.view.WindowManager.LayoutParams()
        frameLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        frameLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        // FLAG_NOT_FOCUSABLE keeps key input, including back, going to the activity, which lets
        // the back listener exit fullscreen.
        frameLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        windowManager.addView(customView, frameLayoutParams)
    }

    /**
     * Undoes enterFullscreen: portrait orientation, normal system UI, and the overlay window
     * removed.
     */
    fun exitFullscreen() {
        if (customView == null) {
            return
        }
        val activity = AppContext.instance().currentActivity()
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT  //屏幕旋转
        DisplayUtils.exitFullScreen(activity)
        val windowManager = activity.windowManager
        windowManager.removeView(customView)
        // Clearing customView before notifying the callback means any call back into
        // exitFullscreen stops at the null check.
        customView = null
        customViewCallback?.onCustomViewHidden()
    }

    override fun getView(): View? {
        return webView
    }

    /**
     * Stops the shared comment controller and clears both LiveData values, so a view created later
     * does not immediately receive stale payloads, then releases the web view.
     */
    override fun dispose() {
        DanmaManager.controller?.stop()
        refreshBus.removeObserver(commentsListener)
        refreshBus.value = null // the next article must not show these comments
        CallbackRegistry.get<Map<*, *>>("hmasRefreshPlatformWebView", Map::class.java).value = null
        CallbackRegistry.get<Map<*, *>>("hmasRefreshPlatformWebView", Map::class.java).removeObserver(refreshListener)
        webView?.release()
        webView = null
    }

    fun setupListeners(webView: HogeWebView?) {
        webView?.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY)
        }
        // Touch-up reporting exists only when the inner view is a DefaultWebView. Other view types
        // report nothing on touch release.
        if (webView?.iWebView is DefaultWebView) {
            (webView.iWebView as DefaultWebView).setOnUpTouchEventListener { event -> onTouchUp(event) }
        }
    }

    private fun onTouchUp(event: MotionEvent?) {
        // The report runs 800 ms after the finger lifts. Once the view is disposed, nothing is
        // scheduled.
        webView?.postDelayed({ scheduleReport() }, 800L)
    }

    private fun scheduleReport() {
        reportReadPercent()
    }

    private fun onScrollChanged(v: View?, l: Int, t: Int, oldl: Int, oldt: Int) {
        SafeExecutor.execute {
            webView?.let { wv ->
                viewportHeight = (wv.height + t).coerceAtLeast(viewportHeight)
                viewportHeight = t.coerceAtLeast(viewportHeight)
                // Until the probe answers, contentHeight follows the view's own content height
                // times scale.
                if (!pageLoaded) contentHeight = (wv.contentHeight * wv.scale).toInt()
            }
        }
    }

    /**
     * Computes readPercent = viewportHeight / contentHeight, rounded to four places, and sends it
     * with a viewSign to Flutter as JSON.
     */
    fun reportReadPercent() {
        if (webView == null) {
            return
        }
        SafeExecutor.execute {
            if (contentHeight == 0) {
                webView?.let { wv ->
                    contentHeight = (wv.contentHeight * wv.scale).toInt()
                }
            }
            val activity = AppContext.instance().currentActivity()
            val screenH: Int = DisplayUtils.getScreenHeight(activity.windowManager)
            // 兼容
            if (contentHeight <= screenH) {
                viewportHeight = contentHeight
            }
            val percentF: Double = if (contentHeight != 0) {
                val process = BigDecimal((viewportHeight * 1.0f / contentHeight).toDouble())
                // Anything at or above 0.995 reports as 1.0. Example: 1995 / 2000 = 0.9975 gives
                // 1.0, while 1500 / 2000 gives 0.75.
                if (process >= BigDecimal(1) || process >= BigDecimal.valueOf(0.995)) 1.0
                else process.setScale(4, RoundingMode.HALF_UP).toDouble()
            } else {
                0.0
            }
            Logger.debug(tag, "------percentF------>$percentF")
            val userParams: MutableMap<String, Any> = HashMap()
            // The id equals the platform view id, which lets Flutter match the report to its view.
            userParams["viewSign"] = "hmas_native_news_webview_${webView?.id}"
            userParams["readPercent"] = percentF
            Logger.debug(tag, "Alex--------viewSign---------->${userParams.get("viewSign")}")
            val params = GsonUtil.toJson(userParams)
            CommonMethods.sendNewWebParamsToFlutter(params) {
                Logger.debug(tag, "----------sendNewWebParamsToFlutter-----end-------->$params")
            }
        }
    }

    /**
     * Does nothing when no detail URL is configured. On success, the response string goes through
     * the same path as inline arguments.
     */
    fun loadNewsDetail(id: String) {
        val requestUrl = ConfigCenter.newsDetailUrl
        if (requestUrl != null) {
            requestDetail(
                requestUrl,
                "GET", mapOf("id" to id),
                onNext = { msg ->
                    Logger.debug(tag, "请求结果为： $msg")
                    webView?.let { loadDetailContent(it, msg) }
                },
                onError = { throwable ->
                    Logger.info(tag, "requestHmasNewsDetailById failed !!! ${throwable.message}")
                }
            )
        }
    }

    /**
     * The method name is mapped through RequestType.fromName, and params is copied into a mutable
     * map for the request.
     */
    fun requestDetail(
        url: String, method: String, params: Map<String, String>, onNext: (String) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        DataRepository.load(
            Request(url, params.toMutableMap(), type = RequestType.fromName(method)),
            ResponseSpec<String>(String::class.java, observer = NewsDetailCallback(onError, onNext)), DataSource.Network
        )
    }

    /**
     * Adapts the two lambdas to the request callback interface. Subscribe and complete events are
     * ignored.
     */
    class NewsDetailCallback(
        private val errorHandler: (Throwable) -> Unit,
        private val nextHandler: (String) -> Unit
    ) : RequestCallback<String> {
        override fun onSubscribe() {
        }

        override fun onNext(data: String) {
            nextHandler(data)
        }

        override fun onError(throwable: Throwable) {
            errorHandler(throwable)
        }

        override fun onComplete() {
        }
    }

    fun loadDetailContent(webView: HogeWebView, data: String) {
        // Blocks the caller until showDetail returns. The page load itself is posted, so it
        // happens later.
        runBlocking { showDetail(data, webView) }
    }

    private suspend fun showDetail(data: String, webView: HogeWebView) {
        val jsonObject = JSONObject(data)
        // A missing or blank hmas_sign falls back to zhengwen, which picks the asset folder for
        // the template.
        val enterName = if (jsonObject.has("hmas_sign"))
            (if (!jsonObject.getString("hmas_sign").isNullOrBlank())
                jsonObject.getString("hmas_sign") else "zhengwen") else "zhengwen"
        var path = DataRepository.get("current_news_path", String::class.java, "file:///android_asset/") +
                enterName + File.separator
        if (path.isEmpty() || !path.startsWith("file://")) {
            path = "file:///android_asset/" + enterName + File.separator
        }
        if (jsonObject.has("hmas_html")) {
            var hmasHtml = jsonObject.getString("hmas_html")
            val hmasMark = jsonObject.optString("hmas_mark")
            // When hmas_html is present, hmas_attachments must also be present, because getString
            // throws a JSONException for a missing key.
            var hmasAttachments = jsonObject.getString("hmas_attachments")
            // An empty JSON array is turned into an empty object before it is rendered and passed
            // as custom arguments.
            if (hmasAttachments == "[]") {
                hmasAttachments = "{}"
            }
            // 从assets里加载进行先行处理
            if (hmasHtml.isNullOrBlank()) {
                // A blank hmas_html means the folder's index.html is used as the template.
                hmasHtml = HtmlTemplate.readAsset(
                    BaseApplication.getInstance(),
                    "$enterName/index.html"
                )
            }
            // Fills the template from the attachments, the full original JSON and the mark.
            hmasHtml = HtmlTemplate.render(
                hmasHtml,
                hmasAttachments, data, hmasMark
            )
            Logger.debug(tag, "templatePath: $path")
            webView.setCustomArguments(hmasAttachments)
            webView.post {
                webView.loadLocalContent(path, hmasHtml, MIME_HTML, CODING, "")
            }
        }
    }

    /**
     * Routes link clicks, permission requests and fullscreen video events from the page back to
     * its owner.
     */
    class PlatformWebViewClient(
        private val callback: (url: String) -> Unit,
        private val owner: PlatformWebView,
        private val context: android.content.Context,
    ) : SimpleWebClientListener() {

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            request ?: return super.shouldOverrideUrlLoading(view, request)
            // tel links start a phone call. http, https and weapp links go to the Flutter
            // callback, and returning true keeps the web view on the current page.
            return when (request.url.scheme) {
                "tel" -> {
                    request.url?.let {
                        CommonMethods.callPhone(
                            AppContext.instance().currentActivity(),
                            it.toString()
                        )
                    }
                    true
                }

                "http", "https", "weapp" -> {
                    request.url?.let { callback(it.toString()) }
                    true
                }

                else -> {
                    super.shouldOverrideUrlLoading(view, request)
                }
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The height probe waits two seconds after load so that late layout is included.
            owner.webView?.postDelayed({ measureContentHeight(owner) }, 2000L)
        }

        /**
         * Every permission request from the page is denied.
         */
        override fun onPermissionRequest(request: PermissionRequest?) {
            Logger.debug(owner.tag, request?.origin.toString())
            request ?: return
            try {
                val resources = request.resources
                Logger.debug(owner.tag, "需要申请的权限为: $resources")
                request.deny()
                Logger.debug(owner.tag, "权限申请已拒绝")
            } catch (e: Exception) {
                Logger.error(owner.tag, e)
            }
        }

        override fun onHideCustomView() {
            owner.exitFullscreen()
        }

        override fun onShowCustomView(
            view: View?,
            callback: WebChromeClient.CustomViewCallback?
        ) {
            owner.enterFullscreen(context, view, callback)
        }

        private fun measureContentHeight(owner: PlatformWebView) {
            // Sums the offsetHeight of the first header element and the first context element,
            // which gives the article height in CSS pixels.
            owner.webView?.evaluateJavascript("javaScript: function getContentHeight() {\n" +
                    " return document.getElementsByClassName('header')[0].offsetHeight + document.getElementsByClassName('context')[0].offsetHeight " +
                    "    };" +
                    "getContentHeight()"
            ) { s ->
                applyContentHeight(owner, s)
            }
        }

        private fun applyContentHeight(owner: PlatformWebView, height: String?) {
            SafeExecutor.execute { 
                owner.webView?.let { wv ->
                    if (!TextUtils.isEmpty(height) && height != "null") {
                        owner.contentHeight = (height!!.toInt() * wv.scale).toInt()
                    }
                    // pageLoaded becomes true even when no height was parsed, which stops scroll
                    // updates from changing contentHeight.
                    owner.pageLoaded = true
                }
            }
        }
    }

    companion object {
        /**
         * The MIME type and encoding used by loadLocalContent for the rendered article.
         */
        private const val MIME_HTML = "text/html"
        private const val CODING = "UTF-8"
        // 弹幕评论数据
        val refreshBus = MutableLiveData<Any>()
    }
}
