/*
 * Routes FlutterBoost push requests. pushFlutterRoute reads the custom parameters, writes
 * oversized ones to a cache file, and tries to open an outlink natively through PushRouter.
 * Otherwise it starts a Flutter activity chosen by transparency, page name and transition, then
 * applies the transition animations. pushNativeRoute resolves a link from the outlink, page name
 * or sign and hands it to PushRouter. Both methods work from the current activity held by
 * AppContext.
 */
package app.flutter

import android.text.TextUtils
import app.context.AppContext
import app.common.CommonMethods
import app.common2.GsonUtil
import app.common2.SafeExecutor
import app.debuglog.DebugLog
import app.player.VideoPlayerController
import app.route.RouteUtils
import app.router.PushRouter
import app.transition.PageTransition
import com.zenbefen.android.mod_flutter.activity.compat.HogeFlutterFoldScreenActivity
import com.zenbefen.android.mod_flutter.activity.compat.HogeFlutterFragmentActivity
import com.idlefish.flutterboost.FlutterBoostDelegate
import com.idlefish.flutterboost.FlutterBoostRouteOptions
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import io.flutter.embedding.android.FlutterActivityLaunchConfigs
import java.io.File

/**
 * 定义自己的点击事件出路逻辑
 */
class HogeRouteDelegate(
    private val transparentClazz: Class<out FlutterBoostActivity>,
    private val defaultClazz: Class<out FlutterBoostActivity>
) : FlutterBoostDelegate {
    val tag = "HogeRouteDelegate"

    override fun pushFlutterRoute(options: FlutterBoostRouteOptions) {
        DebugLog.logDebugTagged(tag, "pushFlutterRoute:" + options.pageName())
        val params: MutableMap<String, Any?> = options.arguments() ?: HashMap<String, Any?>()
        // 获取自定义参数
        var customParamsMap: Map<*, *> = HashMap<Any, Any>()
        var isTransparent = false
        var curPageTransition: String? = null
        // Transition and transparency come first from the nested custom map; only the string "1"
        // for pageTransparent means transparent.
        if (params["hmas_page_custom_parameter"] is Map<*, *>) {
            customParamsMap = params["hmas_page_custom_parameter"] as Map<*, *>
            curPageTransition = customParamsMap["pageTransition"] as String?
            isTransparent = "1" == customParamsMap["pageTransparent"] as String?
        }

        // 尝试退出全屏播放
        SafeExecutor.safeExecute {
            VideoPlayerController.getInstance().getPlayer()?.takeIf { it.isFullScreen() }?.exitFullscreen()
        }

        SafeExecutor.safeExecute {
            val json = GsonUtil.toJson(customParamsMap)
            val utf8Length = json.toByteArray(Charsets.UTF_8).size
            DebugLog.logDebugTagged(tag, "自定义参数数据customParamsMap.size---->$utf8Length")

            // 0x040000 is 262144 bytes. A 300000-byte JSON exceeds it, so the JSON is written to a
            // cache file named by the current milliseconds, and the map is cleared to hold only
            // that file's absolute path. Since customParamsMap is the same object stored in
            // params, the Flutter page receives the path instead of the data.
            val sizeLimit = 0x040000 //256kb
            // 超出则写入缓存文件并改为传递文件路径，不超出使用flutterBoost原始的
            if (utf8Length > sizeLimit) {
                val root: File = AppContext.instance().currentActivity().cacheDir
                // 用时间命名文件
                val f: File = File(root, "${System.currentTimeMillis()}.json")
                f.writeText(json)
                (customParamsMap as HashMap<Any, Any>).clear()
                (customParamsMap as HashMap<Any, Any>)["hmas_pass_binder_data_temp_file"] = f.absolutePath
            }
        }



        // 如果query参数里传了outlink,就解析使用
        val openLink = params["hmas_page_outlink"] as String?
        if (openLink != null) {
            // The outlink's query fills transition and transparency only when the custom map gave
            // no transition.
            if (TextUtils.isEmpty(curPageTransition)) {
                val queryParams = RouteUtils.parseRouteParams(openLink)
                curPageTransition = queryParams["pageTransition"] as String?
                isTransparent = "1" == queryParams["pageTransparent"] as String?
            }
            // 尝试直接使用原生方式打开,不用Flutter打开再来解析
            val linkOutlink = params["hmas_page_outlink"]
            val linkSign = params["hmas_page_sign"]
            // Outlink and sign are removed and the boost options added so the native page gets its
            // own arguments. If PushRouter handles the link, no Flutter page is opened.
            params.remove("hmas_page_outlink")
            params.remove("hmas_page_sign")
            params["options_opaque"] = options.opaque()
            params["options_requestCode"] = options.requestCode()
            params["options_uniqueId"] = options.uniqueId()
            val activity = AppContext.instance().currentActivity()
            if (PushRouter.tryOpenPage(openLink, activity, params)) {
                return
            }
            try {
                // When falling back to Flutter, the removed keys are restored. A copy of the
                // custom map gets id and content_id from the text after the first '#', so
                // "page#42#x" gives "42". A link without '#' throws IndexOutOfBoundsException,
                // which is caught, so the custom map stays as it was.
                params["hmas_page_outlink"] = linkOutlink
                params["hmas_page_sign"] = linkSign
                val map = customParamsMap.toMutableMap()
                map["id"] = openLink.split("#")[1]
                map["content_id"] = openLink.split("#")[1]
                params["hmas_page_custom_parameter"] = map
            } catch (e: Exception) {
                // do nothing
            }
        }
        val pageName = options.pageName()
        // 处理动画进出
        val activityClass =
            if (PageTransition.presentFloat.name == curPageTransition || isTransparent) transparentClazz else defaultClazz
        // The transparent class is used for a presentFloat transition or a transparent flag. The
        // intent uses a cached engine that is kept when the activity finishes.
        var intent =
            FlutterBoostActivity.CachedEngineIntentBuilder(activityClass).backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent).destroyEngineWithActivity(false).uniqueId(options.uniqueId())
                .url(pageName).urlParams(params).build(AppContext.instance().currentActivity())
        // 部分页面使用FlutterFragmentActivity打开
        if (HogeFlutterFragmentActivity.shouldOpen(pageName)) {
            intent =
                HogeFlutterFragmentActivity.buildIntent(options, params)
        }
        // This is checked after the fragment activity, so a page matching both opens in the
        // fold-screen activity.
        if (HogeFlutterFoldScreenActivity.shouldOpen(pageName)) {
            intent =
                HogeFlutterFoldScreenActivity.buildIntent(options, params)
        }

        val activity = AppContext.instance().currentActivity()
        activity.startActivity(intent)
        val overrideAnimation =
            PageTransition.getAnimations(curPageTransition, true)
        // The animation map must contain enterAnim and exitAnim, or the !! throws after the
        // activity has already started.
        activity.overridePendingTransition(overrideAnimation["enterAnim"]!!, overrideAnimation["exitAnim"]!!)
    }

    override fun pushNativeRoute(options: FlutterBoostRouteOptions) {
        DebugLog.logDebugTagged(tag, "pushNativeRoute: $options")
        val params: MutableMap<String, Any?> = options.arguments()
        // 处理跳转链接
        var openUrl = params["hmas_page_outlink"] as String?
        val sign = params["hmas_page_sign"] as String
        // sign must be present as a String, or the cast above throws. A null outlink, or an empty
        // one when a page name exists, is resolved from the page name. An outlink still empty
        // afterwards is resolved from the page name derived from the sign.
        if (openUrl == null || (openUrl.isEmpty() && options.pageName().isNotEmpty())) {
            openUrl = RouteUtils.resolveRoute(options.pageName(), sign)
        }
        params.remove("hmas_page_outlink")
        params.remove("hmas_page_sign")
        // 执行跳转
        if (openUrl.isEmpty()) {
            openUrl = RouteUtils.resolveRoute(CommonMethods.getPageName(sign), sign)
        }

        val activity = AppContext.instance().currentActivity()

        PushRouter.tryOpenPage(openUrl, activity, params)
    }
}
