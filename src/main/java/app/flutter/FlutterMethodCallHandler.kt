/*
 * Receives Flutter method-channel calls, picks a handler by the exact method name, and answers
 * through MethodChannel.Result, usually with plain text, JSON text or a boolean. Most handlers
 * take the current activity or fragment from AppContext and pass the work to app helpers such as
 * ConfigCenter, CommonMethods, DisplayUtils and AudioManager. Asynchronous handlers follow a fixed
 * order: they register a LiveData in CallbackRegistry under a millisecond-timestamp key, observe
 * it on the current activity, and only then start the request, so the observer sends the reply.
 * Audio playback keeps its state in AudioManager and its player, and reports progress to Flutter
 * as "sendAudioPlayData" events through FlutterChannel rather than through the Result.
 */
package app.flutter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.lifecycle.LifecycleOwner
import app.audio.AudioControl
import app.audio.FloatWindowService
import app.callback.CallbackRegistry
import app.common.AppStyleManager
import app.common.ShellBridge as BadgeManager
import app.common.CommonMethods
import app.common.DelayedAction as DelayedExecutor
import app.common.LanguageUtils
import app.common2.ColorUtils
import app.common2.DisplayUtils
import app.common2.GsonUtil
import app.common2.ThreadUtil
import app.common2.ToastUtil
import app.common.ValueConverter as TypeConverter
import app.context.AppContext
import app.debuglog.DebugLog
import app.event.EventUtils
import app.floatwindow.FloatWindowPermission
import app.loading.LoadingDialogManager
import app.location.LocationPermissionHelper
import app.permission.PermissionGroups
import app.permission.PermissionRequester
import app.share.ShareContentType as ContentTypes
import ib.ShareSdkManager as PlatformAuth
import app.share.ShareType as ShareTypes
import app.flutter2.FlutterRouteFragment
import app.statistics.StatisticsManager
import app.report.DataRepository as StorageManager
import net.rentarex.Request as StorageItem
import com.blankj.utilcode.util.PermissionUtils
import com.google.gson.Gson
import com.zenbefen.android.comp_webview.startup.HogeWebViewInitializer
import com.zenbefen.android.hoowebsdk.webview.DefaultWebView
import com.zenbefen.android.hoowebsdk.webview.framework.external.HogeWebViewSDK
import com.zenbefen.android.hoowebsdk.webview.framework.external.IWebView
import com.zenbefen.android.lib_architecture.base.BaseMvvmActivity
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_architecture.framework.SubscriptionManager
import com.zenbefen.android.lib_architecture.model.AccountLoginRequest
import com.zenbefen.android.lib_architecture.model.IAccountAuthResp
import com.zenbefen.android.lib_architecture.model.LoginResult
import com.zenbefen.android.lib_architecture.model.UserInfo
import com.zenbefen.android.lib_base.R
import com.zenbefen.android.lib_base.base.BaseApplication
import com.zenbefen.android.lib_hogeview.view.audio.AudioManager
import com.zenbefen.android.lib_hogeview.view.audio.bean.Audio
import com.zenbefen.android.mod_flutter.FlutterChannel
import com.zenbefen.android.mod_flutter.activity.HogeFlutterTransparentActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File

/**
 * Holds no state of its own apart from the log tag. Every value that outlives a call lives in
 * singletons such as AudioManager, ConfigCenter, CallbackRegistry and HogeWebViewInitializer, so
 * several instances of this class would share that state.
 */
class FlutterMethodCallHandler : MethodChannel.MethodCallHandler {

    /**
     * Log tag used by the tagged DebugLog calls in this class. The untagged logDebug calls in the
     * audio listeners do not use it.
     */
    val tag = "FlutterMethodCall"
    /**
     * Matching on the method name is exact and case-sensitive. Some channel names differ from the
     * Kotlin handler names, for example "appUserReviews" goes to openAppReviews. A name with no
     * branch only logs in the else branch, and result is not touched.
     */
    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        when (methodCall.method) {
            "showToast" -> showToast(methodCall, result)
            "getHMASLanguageInfo" -> getHmasLanguageInfo(methodCall, result)
            "playAudio" -> playAudio(methodCall, result)
            "getPlayAudioData" -> getPlayAudioData(methodCall, result)
            "getImageCacheSize" -> getImageCacheSize(methodCall, result)
            "clearImageCache" -> clearImageCache(methodCall, result)
            "goToNativeScan" -> goToNativeScan(methodCall, result)
            "getThemeResource" -> getThemeResource(methodCall, result)
            "getThemeImage" -> getThemeImage(methodCall, result)
            "setTheme" -> setTheme(methodCall, result)
            "callJsMethod" -> callJsMethod(methodCall, result)
            "getFontPath" -> getFontPath(methodCall, result)
            "postNativeNotification" -> postNativeNotification(methodCall, result)
            "getNativeTabBarHidden" -> getNativeTabBarHidden(methodCall, result)
            "setNativeTabBarHidden" -> setNativeTabBarHidden(methodCall, result)
            "appUserReviews" -> openAppReviews(methodCall, result)
            "callTelePhone" -> callTelePhone(methodCall, result)
            "requestPlatformLogin" -> requestPlatformLogin(methodCall, result)
            "oneClickAuth" -> oneClickAuth(methodCall, result)
            "requestShareTo" -> requestShareTo(methodCall, result)
            "getAllPageConfig" -> getAllPageConfig(methodCall, result)
            "getPageConfig" -> getPageConfig(methodCall, result)
            "getDynamicConfig" -> getDynamicConfig(methodCall, result)
            "getHMASHeaders" -> getHmasHeaders(methodCall, result)
            "getWeChatLogin" -> getWeChatLogin(methodCall, result)
            //请求最新版本
            "checkVersionUpdate" -> checkVersionUpdate(methodCall, result)
            "webPageRefresh" -> webPageRefresh(methodCall, result)
            //浏览器打开
            "webPageBrowserOpen" -> webPageBrowserOpen(methodCall, result)
            "requestDevLatestConfig" -> requestDevLatestConfig(methodCall, result)
            "getCurrentOnTabBar" -> getCurrentOnTabBar(methodCall, result)
            "hmasBadgeManage" -> hmasBadgeManage(methodCall, result)
            "hmasStateManage" -> hmasStateManage(methodCall, result)
            "checkPermission" -> checkPermission(methodCall, result)
            "getOrientationType" -> getOrientationType(methodCall, result)
            "setOrientationType" -> setOrientationType(methodCall, result)
            "setStatusBarStyle" -> setStatusBarStyle(methodCall, result)
            "getStatusBarStyle" -> getStatusBarStyle(methodCall, result)
            "getMockJsonData" -> getMockJsonData(methodCall, result)
            "setAlternateIconsRandom" -> setAlternateIconsRandom(methodCall, result)
            "getLocationInfo" -> getLocationInfo(methodCall, result)
            "getAppGrayConfig" -> getAppGrayConfig(methodCall, result)
            "getNativeImage" -> getNativeImage(methodCall, result)
            "getLiveOrder" -> getLiveOrder(methodCall, result)
            "setDarkModeFollowSystem" -> setDarkModeFollowSystem(methodCall, result)
            "getAndroidSdkInt" -> getAndroidSdkInt(methodCall, result)


            else -> {
                DebugLog.logger.logDebugTagged(tag,"onMethodCall else")

            }
        }
    }

    // 设置
    fun setTheme(methodCall: MethodCall, result: MethodChannel.Result) {
        // Reads no arguments and replies with an empty string.
        DebugLog.logger.logDebugTagged(tag, "setTheme")
        result.success("")
    }

    //获取微信登录
    fun getWeChatLogin(
        methodCall: MethodCall,
        result: MethodChannel.Result
    ) {
        // Reads no arguments and replies with an empty string.
        DebugLog.logger.logDebugTagged(tag, "getWeChatLogin")
        result.success("")

    }

    //获取原生图片
    fun getNativeImage(
        methodCall: MethodCall,
        result: MethodChannel.Result
    ) {
        DebugLog.logger.logDebugTagged(tag, "getNativeImage")

        val name = methodCall.argument<String>("name")
        // A missing name, or one that starts with "http" (which also covers "https"), gets an
        // empty string back. Only local image names reach CommonMethods.getNativeImagePath.
        if (name == null || name.startsWith("http")) {
            result.success("")
            return
        }
        if (TextUtils.isEmpty(name)) {
            result.success("")
        } else {
            result.success(CommonMethods.getNativeImagePath(name))
        }
    }

    //获取AnroidSDK版本号
    fun getAndroidSdkInt(methodCall: MethodCall, result: MethodChannel.Result) {
        // Replies with the platform API level as an Int, not a string as most handlers here do.
        result.success(Build.VERSION.SDK_INT)
    }

    fun getHmasHeaders(methodCall: MethodCall, result: MethodChannel.Result) {
        DebugLog.logger.logDebugTagged(tag, "getHMASHeaders")
        // The header collection from ConfigCenter is sent as JSON text made by GsonUtil.
        result.success(GsonUtil.toJson(ConfigCenter.getHmasHeaders()))
    }

    fun requestPlatformLogin(
        methodCall: MethodCall,
        result: MethodChannel.Result
    ) {

        // Every branch casts this activity to LifecycleOwner for LiveData.observe. Under standard
        // LiveData rules, the observer is removed when that activity is destroyed, and it only
        // receives values while the activity is at least started.
        val activity = AppContext.getInstance().currentActivity
        // One LoginResult object is filled in by the wechat and qq observers before it is
        // serialized. A loginType that matches no branch starts nothing and sends no reply.
        var loginResult = LoginResult(userInfo = UserInfo())

        when (methodCall.argument<String>("loginType")) {

            "wechat" -> {
                // The current time in milliseconds is used as the key. It is passed both to
                // CallbackRegistry.get and into AccountLoginRequest, and the observer below reacts
                // to values of the LiveData registered under that key.
                val key = System.currentTimeMillis().toString()
                val data = CallbackRegistry.get(key, IAccountAuthResp::class.java, false)
                // Observation starts before PlatformAuth.request at the end of this branch, so a
                // reply posted under the key arrives after the observer is in place. A null value
                // is ignored.
                data.observe(activity as LifecycleOwner) {
                    if (it != null) {
                        // With errCode 0 the returned code is stored in userInfo and loginState
                        // becomes "success". With -2 or -4 only the message is set, to the
                        // user-cancel or refused-authorization string. Any other code sends the
                        // LoginResult with loginState and message as they were constructed.
                        when (it.errCode) {
                            0 -> {
                                loginResult.userInfo?.code = it.code
                                loginResult.loginState = "success"
                                loginResult.message = ColorUtils.getResourceString(R.string.hmas_login_success)
                            }
                            -2 -> {
                                loginResult.message = ColorUtils.getResourceString(R.string.hmas_user_cancel)

                            }
                            -4 -> {
                                loginResult.message = ColorUtils.getResourceString(R.string.hmas_user_refused_authorization)
                            }
                        }
                        result.success(GsonUtil.toJson(loginResult))
                    }
                }
                // The platform name strings are passed exactly as written in each branch, with
                // their own casing: "WeChat", "QQ", "Geyan" and "weibo".
                PlatformAuth.request("WeChat", AccountLoginRequest(key))


            }
            "qq" -> {
                val key = System.currentTimeMillis().toString()
                val data = CallbackRegistry.get(key, JSONObject::class.java, false)
                data.observe(activity as LifecycleOwner) {
                    it?.run {
                        // A "ret" key takes precedence over "message". With ret 0 the state
                        // becomes success and access_token is copied into userInfo. A nonzero ret
                        // leaves state and message unchanged. Only a payload without "ret" has its
                        // "message" text copied.
                        if (this.has("ret")) {
                            val code = this.getInt("ret")
                            if (code == 0) {
                                loginResult.loginState = "success"
                                loginResult.message = ColorUtils.getResourceString(R.string.hmas_login_success)
                                loginResult.userInfo?.accessToken = this.getString("access_token")
                            }
                        } else if (this.has("message")) {
                            loginResult.message = this.getString("message")
                        }

                        result.success(GsonUtil.toJson(loginResult))
                    }
                }
                PlatformAuth.request("QQ", AccountLoginRequest(key))


            }
            "geyan" -> {

                val key = System.currentTimeMillis().toString()
                val data = CallbackRegistry.get(key, JSONObject::class.java, false)
                data.observe(activity as LifecycleOwner) {
                    it?.run {
                        DebugLog.logger.logDebugTagged(tag, "$it")
                        // Unlike wechat and qq, this branch replies with the raw JSON text it
                        // receives and does not wrap it in a LoginResult.
                        result.success(it.toString())
                    }
                }
                PlatformAuth.request("Geyan", AccountLoginRequest(key))
            }
            "sina" -> {
                val key = System.currentTimeMillis().toString()
                val data = CallbackRegistry.get(key, LoginResult::class.java, false)
                data.observe(activity as LifecycleOwner) {
                    // This observer has no null check, unlike the other branches, so whatever
                    // value arrives, null included, is passed to GsonUtil.toJson and sent back.
                    result.success(GsonUtil.toJson(it))
                }
                PlatformAuth.request("weibo", AccountLoginRequest(key))

            }

        }

    }

    fun requestShareTo(
        methodCall: MethodCall,
        result: MethodChannel.Result
    ) {
        val activity = AppContext.getInstance().currentActivity
        val map = mutableMapOf<String, String>()
        // shareType and contentType are always put into the map, as the enum names returned by
        // parse. The optional arguments below are added only when present, and some are renamed:
        // title becomes shareTitle, brief becomes shareBrief, link becomes shareLink, and
        // shareImagePath becomes shareImageAbsPath.
        map["shareType"] = ShareTypes.parse(methodCall.argument<String>("shareType")).name
        map["contentType"] = ContentTypes.parse(methodCall.argument<String>("contentType")).name
        methodCall.argument<String>("title")?.run {
            map["shareTitle"] = this
        }
        methodCall.argument<String>("brief")?.run {
            map["shareBrief"] = this
        }
        methodCall.argument<String>("link")?.run {
            map["shareLink"] = this
        }
        methodCall.argument<String>("shareImageURL")?.run {
            map["shareImageURL"] = this
        }
        methodCall.argument<String>("shareImagePath")?.run {
            map["shareImageAbsPath"] = this
        }
        methodCall.argument<String>("shareImageType")?.run {
            map["shareImageType"] = this
        }
        methodCall.argument<String>("relatedId")?.run {
            map["relatedId"] = this
        }
        methodCall.argument<String>("moduleId")?.run {
            map["moduleId"] = this
        }
        methodCall.argument<String>("siteId")?.run {
            map["siteId"] = this
        }
        // When the current activity is a HogeFlutterTransparentActivity, the share is started 500
        // ms later through DelayedExecutor. Otherwise it starts at once. shareTo looks up the
        // current activity itself when it runs, so after the delay it does not use the activity
        // checked here.
        if (activity is HogeFlutterTransparentActivity) {
            DelayedExecutor().scheduleAction({

                shareTo(map, result)
            }, 500L)

        } else {
            shareTo(map, result)
        }
    }

    /**
     * Both callbacks notify the two web-view share callbacks held on HogeWebViewInitializer, set
     * them to null so each fires only once, and then send the same JSON to Flutter. On success the
     * result callback receives "1" and shareState is "success". On failure it receives "0" and
     * shareState is "failure".
     */
    private fun shareTo(map: Map<String, String>, result: MethodChannel.Result) {
        val activity = AppContext.getInstance().currentActivity()
        CommonMethods.shareContent(activity, map, {
            val json = JSONObject()
            json.put("message", ColorUtils.getResourceString(R.string.hmas_share_success))
            json.put("shareState", "success")
            HogeWebViewInitializer.shareCallBackFunction?.onCallBack(json.toString())
            HogeWebViewInitializer.shareCallBackFunction = null
            HogeWebViewInitializer.shareResultCallBackFunction?.onCallBack("1")
            HogeWebViewInitializer.shareResultCallBackFunction = null
            result.success(json.toString())
        }, { throwable: Throwable ->
            val json = JSONObject()
            json.put("message", ColorUtils.getResourceString(R.string.hmas_share_failure))
            json.put("shareState", "failure")
            HogeWebViewInitializer.shareCallBackFunction?.onCallBack(json.toString())
            HogeWebViewInitializer.shareCallBackFunction = null
            HogeWebViewInitializer.shareResultCallBackFunction?.onCallBack("0")
            HogeWebViewInitializer.shareResultCallBackFunction = null
            json.put("shareState", "failure")
            result.success(json.toString())
        })
    }

    //播放音频
    fun playAudio(methodCall: MethodCall, result: MethodChannel.Result) {
        // playAudio applies the arguments in a fixed order: player setup, cover image, seek,
        // auto-next, time listener, state and track listeners, index, playlist, clear, audio type,
        // speed, play state, and finally the float window. A later step can therefore override an
        // earlier one within the same call.
        DebugLog.logger.logDebugTagged(tag,"Tom------->${methodCall.arguments}")
        val activity = AppContext.getInstance().currentActivity
        // playIndex stays -1 unless an "index" argument sets it. The track listener closure also
        // writes it, but that only affects this call.
        var playIndex = -1
        val playData = ArrayList<Audio>()
        // playList holds the raw "playData" argument, so the later rebuild block can tell whether
        // a new list came with this call.
        var playList: List<Any> = ArrayList()
        if (!AudioManager.isInitialized()) {
            // While the player is not initialized, a remove or pause request replies and returns
            // before the player is created.
            if (methodCall.argument<String>("floatWindowType") == "remove") {
                result.success("over init playAudio")
                return
            }

            if (methodCall.argument<String>("state") == "pause") {
                result.success("over init playAudio")
                return
            }
            // On a BaseMvvmActivity a dialog listener is installed. It starts the float service
            // and shows the float window only when the player is initialized and its current state
            // is none of -1, 4 or 0.
            if (activity is BaseMvvmActivity) {
                activity.setOnDialogListener({
                    if (AudioManager.isInitialized() && AudioManager.currentState() != -1
                        && AudioManager.currentState() != 4 && AudioManager.currentState() != 0
                    ) {
                        AudioControl.startFloatService(activity)
                        FloatWindowService.get(activity).show()
                        FloatWindowService.get(activity).updateIndex(AudioManager.currentState())
                    }
                })

            }
            // Initialization uses the activity that is current on the first call. Later calls skip
            // this whole block.
            AudioManager.init(activity)
        }

        // The channel's indexpic is stored before the playlist is built. When building each Audio,
        // AudioManager.currentIndexPic() is checked before the item's own indexpic.
        methodCall.argument<Map<String, Any>>("channelData")?.run {
            if (this.containsKey("indexpic")) {

                AudioManager.setIndexPic(this["indexpic"].toString())
            }
        }

        methodCall.argument<Double>("seekTime")?.run {
            // seekTime arrives in seconds as a Double and is cut to whole milliseconds, for
            // example 12.5 becomes 12500 and 3.0004 becomes 3000. Playback is started right after
            // the seek.
            AudioManager.player().seekTo((this * 1000).toInt())
            AudioManager.player().play()
        }
        methodCall.argument<Boolean>("autoPlayNext")?.run {
            AudioManager.player().setAutoPlayNext(this)
        }
        methodCall.argument<Boolean>("callBackCurrentTime")?.run {
            if (this) {
                // currentTime is sent in seconds on every tick. total is a Long (it is compared
                // with 1L), so total / 1000 drops the remainder, for example 185999 becomes 185.
                // totalTime is sent only when total is above 1 and differs from the last total
                // sent, so each new duration is reported once.
                AudioManager.player().setTimeListener { current, total, percentage ->
                    val map = HashMap<String, Any>()
                    map["data"] = Gson().toJson(mapOf("currentTime" to current / 1000))
                    FlutterChannel.sendEventMessage("sendAudioPlayData", map)
                    if (total > 1L && total != AudioManager.eventTotalTime) {
                        val totalMap = HashMap<String, Any>()
                        totalMap["data"] = Gson().toJson(mapOf("totalTime" to total / 1000))
                        FlutterChannel.sendEventMessage("sendAudioPlayData", totalMap)
                        AudioManager.eventTotalTime = total
                    }
                }
            }
        }
        // This listener is set on every playAudio call. Each state is first stored in AudioManager
        // and passed to FloatWindowService.refresh, and then the events below are sent, but only
        // while AudioManager reports it is initialized.
        AudioManager.player().setStateListener { state ->
            if (AudioManager.isInitialized()) {
                AudioManager.setCurrentState(state)
                FloatWindowService.refresh(state)
                // State 4 sends a "stop" event. It does not appear in the when below, so it
                // produces no other event.
                if (state == 4) {
                    val stopMap = HashMap<String, Any>()
                    stopMap["data"] = Gson().toJson(mapOf("state" to "stop"))
                    FlutterChannel.sendEventMessage("sendAudioPlayData", stopMap)
                }
                when (state) {
                    0, 2 -> {
                        // For state 0 with a recorded total, currentTime is sent as that total in
                        // seconds. For example, a stored total of 240500 ms is sent as 240.
                        // eventTotalTime is then reset to -1 so that the time listener's "differs
                        // from last sent" check reports the next total again.
                        if (state == 0 && AudioManager.eventTotalTime != -1L) {
                            val timeMap = HashMap<String, Any>()
                            timeMap["data"] = Gson().toJson(mapOf("currentTime" to AudioManager.eventTotalTime / 1000))
                            FlutterChannel.sendEventMessage("sendAudioPlayData", timeMap)
                        }
                        val pauseMap = HashMap<String, Any>()
                        AudioManager.eventTotalTime = -1L
                        pauseMap["data"] = Gson().toJson(mapOf("state" to "pause"))
                        FlutterChannel.sendEventMessage("sendAudioPlayData", pauseMap)
                    }
                    1, 3 -> {
                        val playMapData = HashMap<String, Any>()
                        playMapData["data"] = Gson().toJson(mapOf("state" to "play"))
                        FlutterChannel.sendEventMessage("sendAudioPlayData", playMapData)
                    }
                    5 -> {
                        val changeMap = HashMap<String, Any>()
                        // The index sent is one past currentIndex: with currentIndex 2, index 3 is
                        // sent. The map is serialized into its own "data" key while it still holds
                        // only changePlayData, so "data" contains just that entry. The "end" state
                        // event follows.
                        changeMap["changePlayData"] = mapOf("index" to AudioManager.currentIndex() + 1)
                        changeMap["data"] = GsonUtil.toJson(changeMap)
                        DebugLog.logger.logDebugTagged(tag, "------------>${changeMap["data"]}")
                        FlutterChannel.sendEventMessage("sendAudioPlayData", changeMap)
                        val endMap = HashMap<String, Any>()
                        endMap["data"] = GsonUtil.toJson(mapOf("state" to "end"))
                        DebugLog.logger.logDebugTagged(tag, "------------>${endMap["data"]}")
                        FlutterChannel.sendEventMessage("sendAudioPlayData", endMap)
                    }
                }
                try {
                    // Reports are sent only while the audio type is "news", and only for states 3
                    // ("readyToPlay") and 5 ("end"). The raw playlist entry at currentIndex is
                    // sent as the report data.
                    if (AudioControl.getAudioType() == "news") {
                        when (state) {
                            3 -> {
                                val reportMap = HashMap<String, Any?>()
                                reportMap["state"] = "readyToPlay"
                                reportMap["data"] = AudioManager.playList()[AudioManager.currentIndex()]
                                val json = GsonUtil.toJson(reportMap)
                                CommonMethods.reportAudioAction(json) {
                                    DebugLog.logger.logDebug("-------Tom----audioActionReport-----readyToPlay-------->$json")
                                }
                            }
                            5 -> {
                                val reportMap = HashMap<String, Any?>()
                                reportMap["state"] = "end"
                                reportMap["data"] = AudioManager.playList()[AudioManager.currentIndex()]
                                val json = GsonUtil.toJson(reportMap)
                                CommonMethods.reportAudioAction(json) {
                                    DebugLog.logger.logDebug("--------Tom--audioActionReport-----end-------->$json")
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // report failures are ignored
                }
            }

        }

        // The new position is stored in AudioManager right away. The event is posted through
        // ThreadUtil.runOnMain and carries the index and the id of the player's Audio at that
        // position, which is null when getAudio returns null.
        AudioManager.player().setTrackListener { newPosition, oldPosition ->
            DebugLog.logger.logDebug("music change newPosition$newPosition oldPosition------$oldPosition")
            playIndex = newPosition
            AudioManager.setIndex(newPosition)
            ThreadUtil.runOnMain {
                val map = HashMap<String, Any>()
                map["changePlayData"] = mapOf(
                    "index" to newPosition,
                    "id" to AudioManager.player().getAudio(newPosition)?.id
                )
                map["data"] = GsonUtil.toJson(map)
                DebugLog.logger.logDebugTagged(tag, "------------>${map["data"]}")
                FlutterChannel.sendEventMessage("sendAudioPlayData", map)
            }
        }


        // The index is read before playData so the new playlist can be positioned with it. If no
        // index is given, playIndex stays -1 and the playlist starts at 0.
        methodCall.argument<Int>("index")?.run {
            playIndex = this
            // AudioManager's index is updated here even when no playData comes with the call.
            AudioManager.setIndex(this)
        }
        methodCall.argument<List<Any>>("playData")?.run {
            playList = this
            // AudioManager keeps the raw list, while the player receives the converted Audio list.
            // Entries that are not maps are skipped, so the two lists line up by index only when
            // every entry is a map.
            AudioManager.setPlayList(this)

            playList.forEach {
                if (it is Map<*, *>) {
                    val audio = Audio()
                    // java.lang.String.valueOf turns a missing key into the text "null", so an
                    // item with no m3u8 gets the m3u8 value "null" rather than an empty string.
                    audio.id = java.lang.String.valueOf(it["id"])
                    audio.title = java.lang.String.valueOf(it["title"])
                    audio.m3u8 = java.lang.String.valueOf(it["m3u8"])
                    audio.indexPic = AudioManager.currentIndexPic() ?: (java.lang.String.valueOf(it["indexpic"]))
                    if (it["time_status"] != null) {
                        audio.timeStatus = it["time_status"].toString()
                    }
                    if (it["can_play"] != null) {
                        audio.canPlay = it["can_play"].toString()
                    }

                    // The channel title, when present, is copied into every Audio of the list.
                    methodCall.argument<Map<String, Any>>("channelData")?.run {
                        DebugLog.logger.logDebugTagged(tag,"Tom---status--->${this["status"]}")
                        DebugLog.logger.logDebugTagged(tag,"Tom---title--->${this["title"]}")
                        if (this["title"] != null) {
                            audio.channelTitle = this["title"].toString()
                        }

                    }
                    playData.add(audio)
                }
            }
            AudioManager.player().setPlayList(playData)
            // With no index argument, coerceAtLeast(0) turns -1 into 0, so a new list starts at
            // its first track.
            AudioManager.player().setIndex(playIndex.coerceAtLeast(0))
        }
        if (playIndex != -1) {

            // When only an index was sent (no new playData), the player list is rebuilt from
            // AudioManager's stored raw list and moved to that index. For example, index 3 with 5
            // stored items rebuilds the list and selects item 3, while index 5 changes nothing
            // here.
            if (playIndex < AudioManager.playList().size && playList.isEmpty()) {
                AudioManager.setIndex(playIndex)
                AudioManager.playList().forEach {
                    if (it is Map<*, *>) {
                        val audio = Audio()
                        audio.id = java.lang.String.valueOf(it["id"])
                        audio.title = java.lang.String.valueOf(it["title"])
                        audio.m3u8 = java.lang.String.valueOf(it["m3u8"])
                        audio.indexPic = AudioManager.currentIndexPic() ?: (java.lang.String.valueOf(it["indexpic"]))
                        if (it["time_status"] != null) {
                            audio.timeStatus = it["time_status"].toString()
                        }
                        if (it["can_play"] != null) {
                            audio.canPlay = it["can_play"].toString()
                        }

                        methodCall.argument<Map<String, Any>>("channelData")?.run {
                            DebugLog.logger.logDebugTagged(tag,"Tom---status--->${this["status"]}")
                            DebugLog.logger.logDebugTagged(tag,"Tom---title--->${this["title"]}")
                            if (this["title"] != null) {
                                audio.channelTitle = this["title"].toString()
                            }

                        }
                        playData.add(audio)
                    }
                }
                AudioManager.player().setPlayList(playData)
                AudioManager.player().setIndex(playIndex)
            }

        }
        // Clearing stops the player, puts a single Audio with empty fields into it, empties
        // AudioManager's raw list and sets its index to 0. Because this runs after the playlist
        // blocks, a clear in the same call overrides any playData sent with it.
        methodCall.argument<Boolean>("clearPlayData")?.run {
            if (this) {
                AudioManager.player().stop()
                AudioManager.player().clearPlayList()
                val audio = Audio()
                audio.id = ""
                audio.title = ""
                audio.m3u8 = ""
                audio.indexPic = ""
                audio.channelTitle = ""
                audio.timeStatus = ""
                AudioManager.player().setPlayList(mutableListOf(audio))
                AudioManager.setPlayList(ArrayList())
                AudioManager.setIndex(0)
            }

        }
        methodCall.argument<String>("audioType")?.run {

            // The state listener reads the audio type when each event happens, not when it was
            // installed, so the value set here applies to reports from later state changes.
            AudioControl.setAudioType(this)
        }
        // If isSelectPlaySpeed is present, playSpeed is read only when it is false.
        if (methodCall.hasArgument("isSelectPlaySpeed")) {
            methodCall.argument<Boolean>("isSelectPlaySpeed")?.run {
                if (this) {
                    // When isSelectPlaySpeed is true, AudioControl binds its service to the
                    // activity and unbinds it right away, and the speed is left unchanged.
                    AudioControl.bindService(activity)
                    AudioControl.unbindService()
                } else {
                    methodCall.argument<Double>("playSpeed")?.run {
                        AudioManager.player().setPlaySpeed(this.toFloat())
                    }
                }

            }
        } else if (methodCall.hasArgument("playSpeed")) {
            methodCall.argument<Double>("playSpeed")?.run {
                AudioManager.player().setPlaySpeed(this.toFloat())
            }
        }

        // The play state is applied after the list, index and speed above, so "play" starts the
        // track selected earlier in this call. Values other than play, pause and stop are ignored.
        methodCall.argument<String>("state")?.run {
            when (this) {
                "play" -> {
                    AudioManager.player().play()
                }
                "pause" -> {
                    AudioManager.player().pause()

                }
                "stop" -> {
                    AudioManager.player().stop()
                }
            }
        }
        methodCall.argument<String>("floatWindowType")?.run {
            when (this) {
                "show" -> {
                    // Without overlay permission, the request dialog appears only while the float
                    // window is not already showing. confirmSetting opens the settings screen only
                    // on API 23 or higher, confirmRefuse records the refusal in AudioManager, and
                    // confirmWaiting does nothing.
                    if (!FloatWindowPermission.hasPermission(activity)) {
                        if (!AudioManager.isFloatShowing()) {
                            FloatWindowPermission.request(
                                activity,
                                ColorUtils.getResourceString(R.string.hmas_not_grant_float_window_permission_turn_it_on_and_try_again),
                                object : FloatWindowPermission.Callback {
                                    override fun confirmSetting() {
                                        if (Build.VERSION.SDK_INT >= 23) {
                                            FloatWindowPermission.openSetting(activity)
                                        }
                                    }

                                    override fun confirmRefuse() {
                                        AudioManager.setFloatPermissionRefused(true)
                                    }

                                    override fun confirmWaiting() {}
                                }
                            )
                        }
                    } else {

                        // With permission, the service is started and the window shown only when
                        // the player is initialized, its state is not -1, and the raw playlist is
                        // not empty.
                        if (AudioManager.isInitialized() && AudioManager.currentState() != -1) {
                            if (AudioManager.playList().isNotEmpty()) {
                                AudioControl.startFloatService(activity)
                                FloatWindowService.get(activity).show()
                                FloatWindowService.get(activity).updateIndex(AudioManager.currentState())
                            }
                        }
                    }

                }
                "hide" -> {
                    if (AudioManager.isInitialized()) {
                        FloatWindowService.get(activity).hide()
                    }
                }
                "remove" -> {
                    // "remove" both pauses playback and hides the window, while "hide" only hides
                    // the window.
                    if (AudioManager.isInitialized()) {
                        AudioManager.player().pause()
                        FloatWindowService.get(activity).hide()
                    }
                }
            }
        }
        // Every path that reaches this line replies with the same text, whether or not playback
        // actually started.
        result.success("over init playAudio")
    }

    fun getPlayAudioData(methodCall: MethodCall, result: MethodChannel.Result) {
        // Before the player is initialized, the reply is the plain text "over init
        // getPlayAudioData" rather than JSON. Callers therefore have to tell the two shapes apart.
        if (AudioManager.isInitialized()) {
            val map = mutableMapOf<String, Any>()
            val audio = AudioManager.player().getAudio(
                if (AudioManager.currentIndex() == 0) {
                    0
                } else {
                    AudioManager.currentIndex()
                }
            )
            // When no Audio exists at the index, audio?.id.toString() yields the text "null".
            // playData is AudioManager's raw list, not the converted Audio list.
            map["id"] = audio?.id.toString()
            map["playData"] = AudioManager.playList()
            map["index"] = AudioManager.currentIndex()
            map["playSpeed"] = AudioManager.player().getPlaySpeed()
            map["playState"] = AudioManager.player().getPlayState()
            result.success(GsonUtil.toJson(map))
        } else {
            result.success("over init getPlayAudioData")
        }
    }

    //跳转扫码页
    fun goToNativeScan(methodCall: MethodCall, result: MethodChannel.Result) {
        // Starts the native scan screen. No value is sent back through result.
        CommonMethods.goToNativeScan()
    }

    //获取缓存
    fun getImageCacheSize(methodCall: MethodCall, result: MethodChannel.Result) {
        // The size from CommonMethods is sent as JSON of the form {"size": value}, from inside
        // CommonMethods' callback.
        CommonMethods.getCacheSize { size ->
            val o = JSONObject()
            o.put("size", size)
            result.success(o.toString())
        }
    }

    //清除缓存
    fun clearImageCache(methodCall: MethodCall, result: MethodChannel.Result) {
        // ConfigCenter is told the cache was cleared before the callback's value is sent to
        // Flutter.
        CommonMethods.clearCacheInBackground {
            ConfigCenter.onCacheCleared()
            result.success(it)
        }
    }

    //拨号
    fun callTelePhone(methodCall: MethodCall, result: MethodChannel.Result) {
        val phone = methodCall.argument<String>("phoneNumber")

        val activity = AppContext.getInstance().currentActivity()
        // A missing phoneNumber becomes the text "null" through toString(). No value is sent back
        // through result.
        CommonMethods.callPhone(activity, phone.toString())

    }


    //主题资源
    fun getThemeResource(
        methodCall: MethodCall,
        result: MethodChannel.Result
    ) {
        DebugLog.logger.logDebugTagged(tag, "getThemeResource ")
        val map = HashMap<String, Any?>()
        map["config"] = ConfigCenter.getThemeConfig()
        // The !! throws NullPointerException when ConfigCenter has no theme resource path.
        // Otherwise the image folder is that path plus the separator and "image", for example
        // /data/theme becomes /data/theme/image.
        map["imagePath"] = ConfigCenter.getThemeResourcePath()!! + File.separator + "image"
        DebugLog.logger.logDebugTagged(tag, "getThemeResource ${GsonUtil.toJson(map)}")
        result.success(GsonUtil.toJson(map))
    }

    //主题图片
    fun getThemeImage(
        methodCall: MethodCall,
        result: MethodChannel.Result
    ) {
        DebugLog.logger.logDebugTagged(tag, "getThemeImage")
        result.success("")
    }

    //调用当前H5页面的JS方法
    fun callJsMethod(methodCall: MethodCall, result: MethodChannel.Result) {
        DebugLog.logger.logDebugTagged(tag, "callJsMethod： arguments: ${GsonUtil.toJson(methodCall.arguments)}")
        val method = methodCall.argument<String>("methodName")
        val jsMethodArgument = methodCall.argument<Map<String, Any>>("arguments")
        val iWebView: IWebView? = HogeWebViewSDK.getInstance().topHogeWebView()?.iWebView
        DebugLog.logger.logDebugTagged(tag, "当前iWebView: $iWebView")
        // topHogeWebView() is looked up again here after logging. The arguments map is sent as
        // JSON text, the JS callback is empty, and no value is sent back through result.
        HogeWebViewSDK.getInstance().topHogeWebView()?.iWebView?.callJsMethod(
            method,
            GsonUtil.toJson(jsMethodArgument)
        ) {
        }
    }

    //获取当前tab
    fun getCurrentOnTabBar(methodCall: MethodCall, result: MethodChannel.Result) {
        DebugLog.logger.logDebugTagged(tag, "getCurrentOnTabBar")
        val currentFragment = AppContext.getInstance().currentFragment
        // The reply is routeActive only when the current fragment is a FlutterRouteFragment. Any
        // other fragment, or none, gives false.
        if (currentFragment is FlutterRouteFragment) {
            result.success(currentFragment.routeActive)
        } else {
            result.success(false)
        }

    }


    //获取字体文件路径
    fun getFontPath(methodCall: MethodCall, result: MethodChannel.Result) {
        DebugLog.logger.logDebugTagged(tag, "getFontPath")
        DebugLog.logger.logDebugTagged(tag, "getFontPath： ${methodCall.arguments}")
        val argument = methodCall.argument<List<String>>("names")
        val fontPaths = JSONObject()
        if (argument != null) {
            for (name in argument) {

                val fontValue = CommonMethods.getLocalFontPath(CommonMethods.getFontValue(name))
                // The key is the text before the first dot, so "Roboto.ttf" maps to "Roboto". Two
                // names with the same prefix share one key, and the later put replaces the earlier
                // one. A missing names list gives "{}".
                fontPaths.put(name.split(".")[0], fontValue)
            }
        }
        result.success(fontPaths.toString())

    }

    //处理原生通知
    fun postNativeNotification(methodCall: MethodCall, result: MethodChannel.Result) {
        // None of these notification branches calls result. A name with no branch does nothing.
        when (methodCall.argument<String>("name")) {
            "hmas_ChangeAppStyle" -> {
                DebugLog.logger.logWarnTagged(tag, "postNativeNotification:hmas_ChangeAppStyle")
                methodCall.argument<Map<String, Any>>("userInfo")?.run {
                    if (this.isNotEmpty()) {
                        var reLoadApp = false
                        // reloadApp and currentAppStyle are cast with as String?, so they must
                        // arrive as strings. Any other type throws ClassCastException. A style is
                        // applied only when currentAppStyle is non-empty, and reload defaults to
                        // false.
                        if (!TextUtils.isEmpty(this["reloadApp"] as String?)) {
                            reLoadApp = TypeConverter.toBoolean(this["reloadApp"] as String?)
                        }
                        if (!TextUtils.isEmpty(this["currentAppStyle"] as String?)) {
                            val activity = AppContext.getInstance().currentActivity()
                            AppStyleManager.changeAppStyle(
                                activity,
                                this["currentAppStyle"] as String,
                                reLoadApp
                            )
                            DebugLog.logger.logWarnTagged(tag, "hmas_ChangeAppStyle:${this["currentAppStyle"]} + $reLoadApp")


                        }
                    }
                }
            }
            "hmas_ChangeLanguage" -> {
                val language = CommonMethods.getSavedLanguage()
                // The saved language is copied under the key "hmas_savedCurrentLanguage" before it
                // is applied to the current activity.
                StorageManager.save(StorageItem("hmas_savedCurrentLanguage", storeValue = language))
                LanguageUtils.applyLanguage(AppContext.getInstance().currentActivity)
            }

            //用户登录
            "hmas_GetUserInfoOnLogin" -> {
                // The shared login-state LiveData is set to true. The "userLogin" statistics event
                // is reported only when a current activity exists.
                ConfigCenter.getLoginState().value = true
                AppContext.getInstance().currentActivity?.let {
                    val event = EventUtils.generateEventData("userLogin", emptyMap<String, Any>())
                    StatisticsManager.reportStatistics(it, event)
                }

            }

            //用户登出
            "hmas_UserLogout" -> {
                // Mirrors the login branch: the state is set to false, and "userLogout" is
                // reported only when a current activity exists.
                ConfigCenter.getLoginState().value = false
                AppContext.getInstance().currentActivity?.let {
                    val event = EventUtils.generateEventData("userLogout", emptyMap<String, Any>())
                    StatisticsManager.reportStatistics(it, event)
                }

            }
        }

    }

    //获取多语言相关信息
    fun getHmasLanguageInfo(
        methodCall: MethodCall,
        result: MethodChannel.Result
    ) {
        val method = methodCall.argument<String>("methodName")
        val argument = methodCall.argument<Map<String, Any>>("arguments")
        val json = JSONObject()
        //getSystemLanguage 获取系统语言
        when (method) {
            "getSystemLanguage" -> {
                // success is stored as the string "1", not a number. An unknown methodName leaves
                // json empty, so the reply is "{}".
                json.put("success", 1.toString())
                json.put("result", LanguageUtils.getSystemLanguage())

            }
            "getLanguageMap" -> {

                // languageCode is cast to String, so another type throws ClassCastException. A
                // missing code leaves s empty, and that empty string is passed to loadStrings.
                val value = argument?.get("languageCode")
                var s = ""
                value?.run {
                    s = value as String
                }
                json.put("success", 1.toString())
                json.put("result", LanguageUtils.loadStrings(BaseApplication.getAppContext(), s))
            }
        }

        DebugLog.logger.logWarnTagged(tag, "获取多语言相关信息 $json")
        result.success(json.toString())
    }


    //打开应用市场评论
    fun openAppReviews(methodCall: MethodCall, result: MethodChannel.Result) {
        DebugLog.logger.logDebugTagged(tag, "appUserReviews： arguments: ${GsonUtil.toJson(methodCall.arguments)}")
        // Arguments are only logged. The market page is opened for this app's own package, using
        // the application context.
        CommonMethods.openMarket(BaseApplication.getAppContext(), BaseApplication.getAppContext().packageName)
        result.success("")
    }

    //显示提示或加载框
    fun showToast(methodCall: MethodCall, result: MethodChannel.Result) {
        // The whole arguments object is cast to a Map. When isShowLoading is present, its
        // toString() decides: "1" and the Int 1 show the loading dialog, while 1.0 ("1.0") or any
        // other value dismisses it. tips is then ignored. Neither path calls result.
        val arguments = methodCall.arguments as Map<String, Any>
        val isShowLoading = arguments["isShowLoading"]
        if (isShowLoading != null) {
            if (isShowLoading.toString() == "1") {
                val activity = AppContext.getInstance().currentActivity
                LoadingDialogManager.init(activity)
                LoadingDialogManager.show("")
            } else {
                LoadingDialogManager.dismiss()
            }
            return
        }
        arguments["tips"]?.let {
            ToastUtil.showToastWithGravity(it.toString(), Gravity.CENTER)
        }
    }

    //获取原生tabBar状态
    fun getNativeTabBarHidden(methodCall: MethodCall, result: MethodChannel.Result) {
        DebugLog.logger.logDebugTagged(tag, "getNativeTabBarHidden")
        // The tab bar counts as hidden only when the shared "tabbar_visible" LiveData holds
        // View.GONE. A null or any other value gives false.
        val value = CallbackRegistry.liveData("tabbar_visible").value
        result.success(value != null && value == View.GONE)
    }

    //设置隐藏原生tabBar
    fun setNativeTabBarHidden(methodCall: MethodCall, result: MethodChannel.Result) {
        DebugLog.logger.logDebugTagged(tag, "setNativeTabBarHidden")
        result.success(methodCall.argument<Boolean>("setTabBarHidden")?.run {
            // true stores View.GONE. false makes takeIf return null, so View.VISIBLE is stored.
            // Either way the reply is true. A missing argument leaves the LiveData unchanged and
            // replies false.
            CallbackRegistry.liveData("tabbar_visible").value = View.GONE.takeIf { this }
                ?: View.VISIBLE
            true
        } ?: false)
    }

    //获取页面配置
    fun getPageConfig(methodCall: MethodCall, result: MethodChannel.Result) {
        DebugLog.logger.logDebugTagged(tag,"getPageConfig    ${methodCall.arguments}")
        // The sign argument is used as the key into the page-config map. A missing sign or unknown
        // key sends null.
        result.success(ConfigCenter.getPageConfigs()[methodCall.argument<String>("sign")])


    }

    fun getAllPageConfig(methodCall: MethodCall, result: MethodChannel.Result) {
        DebugLog.logger.logDebugTagged(tag, "getAllPageConfig${methodCall.arguments}")
        // Only logs the arguments and replies with an empty string.
        result.success("")
    }

    fun getMockJsonData(methodCall: MethodCall, result: MethodChannel.Result) {
        DebugLog.logger.logDebugTagged(tag,"getMockJsonData${methodCall.arguments}")
        // Only logs the arguments and replies with an empty string.
        result.success("")

    }

    //获取一键登录接口
    fun oneClickAuth(methodCall: MethodCall, result: MethodChannel.Result) {
        // Repeats the "geyan" flow of requestPlatformLogin: a timestamp key, an observer on the
        // current activity, and then the request. The raw JSON text is the reply.
        val activity = AppContext.getInstance().currentActivity
        val key = System.currentTimeMillis().toString()
        val data = CallbackRegistry.get(key, JSONObject::class.java, false)
        data.observe(activity as LifecycleOwner) {
            it?.run {
                DebugLog.logger.logDebugTagged(tag, "$it")
                result.success(it.toString())
            }
        }
        PlatformAuth.request("Geyan", AccountLoginRequest(key))


    }

    //获取动态开关接口
    fun getDynamicConfig(methodCall: MethodCall, result: MethodChannel.Result) {
        // The value is written inside quotes, so Flutter always receives it as a string, and it
        // falls back to 0 when there is no dynamic config. A config with isExamining 1 gives
        // {"isExamining":"1"}.
        var json = "{\"isExamining\":\"${ConfigCenter.getDynamicConfig()?.isExamining ?: 0}\"}"
        result.success(json)
    }

    //请求app最新配置
    fun requestDevLatestConfig(methodCall: MethodCall, result: MethodChannel.Result) {
        // Whatever value the ConfigCenter callback delivers is sent back unchanged.
        ConfigCenter.requestLatestConfig {
            result.success(it)
        }
    }

    //检查版本更新
    fun checkVersionUpdate(methodCall: MethodCall, result: MethodChannel.Result) {
        val activity = AppContext.getInstance().currentActivity()
        // On success the reply is a Boolean, with a "latest version" toast when there is no new
        // version. On failure the reply is the failure message string. So the reply type depends
        // on the outcome.
        CommonMethods.checkVersionUpdate(activity, { hasNewVersion: Boolean ->
            if (!hasNewVersion) {
                ToastUtil.showToastRes(R.string.hmas_already_the_latest_version)
            }
            result.success(hasNewVersion)
        }, { throwable: Throwable ->
            result.success(ColorUtils.getResourceString(R.string.hmas_check_update_failure))
            ToastUtil.showToastRes(R.string.hmas_check_update_failure)
        })
    }

    //刷新当前网页
    fun webPageRefresh(methodCall: MethodCall, result: MethodChannel.Result) {
        // The page reloads only when the top web view's iWebView is a DefaultWebView. No value is
        // sent back through result.
        val iWebView = HogeWebViewSDK.getInstance().topHogeWebView()?.iWebView
        (iWebView as? DefaultWebView)?.reload()
    }

    //浏览器打开链接
    fun webPageBrowserOpen(methodCall: MethodCall, result: MethodChannel.Result) {
        val link = methodCall.argument<String>("webLink")
        // Any exception from parsing the link, from the !! on a missing current activity, or from
        // startActivity is caught and shown as a toast. No value is sent back either way.
        try {
            val uri = Uri.parse(link)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            AppContext.getInstance().currentActivity!!.startActivity(intent)
        } catch (e: Exception) {
            ToastUtil.showToastRes(R.string.hmas_arouter_parameter_exception)

        }
    }

    //管理订阅状态
    fun hmasStateManage(methodCall: MethodCall, result: MethodChannel.Result) {
        val method = methodCall.argument<String>("methodName")
        val jsMethodArgument = methodCall.argument<Map<String, Any>>("arguments")

        //订阅id
        val subscribeID = jsMethodArgument?.get("subscribeID") as String? ?: ""
        val storage = SubscriptionManager.getStorage()
        var jsonString = ""
        storage?.let {
            // Only the last 10 characters of a non-empty token are kept as deviceToken, for
            // example "abcdefghijklmnop" becomes "ghijklmnop". An empty token gives "".
            var tokenSuffix: String? = CommonMethods.getToken().takeIf { it.isNotEmpty() }
            tokenSuffix = if (tokenSuffix != null) {
                tokenSuffix.substring(tokenSuffix.length - 10, tokenSuffix.length)
            } else {
                ""
            }
            it.deviceToken = tokenSuffix

            // Only getIsSubscribed and getIsSubscribedArray fill the reply. reloadAllStorage,
            // setSubscribe and unknown method names reply "", as does a null storage.
            // getIsSubscribed wraps the value in quotes, like {"isSubscribed":"1"}.
            when (method) {
                "reloadAllStorage" -> it.reloadAll()
                "getIsSubscribed" -> {
                    it.getSubscribed(subscribeID)
                    jsonString = "{\"isSubscribed\":\"${it.getSubscribed(subscribeID)}\"}"
                }
                "setSubscribe" -> {
                    // isSubscribed arrives as a string and is parsed with toInt(). A missing value
                    // becomes 0, and a non-numeric one throws NumberFormatException.
                    val isSubscribed = (jsMethodArgument?.get("isSubscribed") as String?)?.toInt() ?: 0
                    val storage = SubscriptionManager.getStorage()
                    storage?.saveSubscribe(subscribeID, isSubscribed)
                    DebugLog.logger.logDebugTagged(tag, "保存订阅状态 $subscribeID $isSubscribed")
                }
                "getIsSubscribedArray" -> {
                    jsonString = it.getSubscribedArray()

                }
            }

        }

        result.success(jsonString)
    }

    //同步消息角标数量
    fun hmasBadgeManage(methodCall: MethodCall, result: MethodChannel.Result) {
        val method = methodCall.argument<String>("methodName")
        val argument = methodCall.argument<Map<String, Any>>("arguments")
        val type = argument?.get("type")

        val params = argument?.get("params")
        // Only "syncHMASMsgNum" is handled. getAll replies from BadgeManager's callback, sync does
        // nothing, and clean or reduce forward params only when it is a map. Other cases send no
        // reply.
        if (method == "syncHMASMsgNum")
            when (type) {
                "getAll" -> {
                    BadgeManager.getAll { result.success(it) }
                }
                "sync" -> {
                }
                "clean", "reduce" -> {
                    (params as? Map<String, Any>)?.run {
                        BadgeManager.update(this) {
                            result.success(it)
                        }
                    }
                }
            }
    }

    //检测权限
    fun checkPermission(methodCall: MethodCall, result: MethodChannel.Result) {
        val permissionGroupName = methodCall.argument<String>("permission_key")
        // A missing or empty key replies true at once. An unknown key maps to an empty array
        // further down and also replies true.
        if (TextUtils.isEmpty(permissionGroupName)) {
            result.success(true)
            return
        }
        val permissionGroups = when (permissionGroupName) {
            //音频
            "audio" -> PermissionGroups.audio()
            //相机
            "camera" -> PermissionGroups.camera()
            //相机音频
            "camera_audio" -> PermissionGroups.cameraAudio()
            //图片存储
            "image_storage" -> PermissionGroups.imageStorage()
            //位置
            "location" -> PermissionGroups.location()
            //日历
            "calendar" -> PermissionGroups.calendar()
            //视频存储
            "video_storage" -> PermissionGroups.videoStorage()
            //其他
            else -> arrayOf<String>()
        }
        if (permissionGroups.isNotEmpty()) {
            val activity = AppContext.getInstance().currentActivity()
            // Permissions already held reply true. Otherwise PermissionRequester shows its prompt
            // first, and only onConfirm starts the system request through PermissionUtils.
            // onCancel replies false.
            if (PermissionGroups.hasAll(activity, *permissionGroups)) {

                result.success(true)
            } else {
                PermissionRequester.request(activity, permissionGroups, object : PermissionRequester.Callback {
                    override fun onConfirm() {
                        PermissionUtils.permission(*permissionGroups)
                            .callback { isAllGranted, granted, deniedForever, denied ->
                                if (isAllGranted) {
                                    result.success(true)
                                } else if (deniedForever.isNotEmpty()) {
                                    ToastUtil.showToast(PermissionRequester.getDeniedTip(activity, permissionGroups))
                                    PermissionUtils.launchAppDetailsSettings()
                                    result.success(false)
                                } else {
                                    result.success(false)
                                }
                            }
                            .request()
                    }

                    override fun onCancel() {
                        result.success(false)
                    }
                })
            }
        } else {
            result.success(true)
        }
    }

    fun getOrientationType(methodCall: MethodCall, result: MethodChannel.Result) {
        DebugLog.logger.logDebugTagged(tag,"getOrientationType    ${methodCall.arguments}")
        val currentActivity = AppContext.getInstance().currentActivity
        if (currentActivity != null) {
            // Replies with DisplayUtils' orientation value. Without a current activity the reply
            // is an error with code "-1".
            result.success(DisplayUtils.getOrientation(currentActivity))
        } else {
            result.error("-1", "获取当前屏幕选装状态失败", "获取当前activity失败")
        }

    }

    fun setOrientationType(methodCall: MethodCall, result: MethodChannel.Result) {
        DebugLog.logger.logDebugTagged(tag,"setOrientationType    ${methodCall.arguments}")
        val currentActivity = AppContext.getInstance().currentActivity

        if (currentActivity != null) {

            // The orientation comes as a string and is parsed with toInt(). A missing value (the
            // !!) or non-numeric text throws.
            val value = methodCall.argument<String>("orientation")!!
            val isSuccess = DisplayUtils.setOrientation(currentActivity, value.toInt())
            result.success(isSuccess)
        } else {
            result.error("-1", "设置当前屏幕选装状态失败", "获取当前activity失败")
        }

    }


    fun setStatusBarStyle(methodCall: MethodCall, result: MethodChannel.Result) {
        DebugLog.logger.logDebugTagged(tag,"setStatusBarStyle    ${methodCall.arguments}")
        val currentActivity = AppContext.getInstance().currentActivity
        if (currentActivity != null) {
            val value = methodCall.argument<String>("statusBarStyle")
            // The style comes as a string. A missing value (the !!) or non-numeric text throws
            // before any reply is sent.
            DisplayUtils.setStatusBarStyle(currentActivity,value!!.toInt())
            result.success("")
        } else {
            result.error("-1", "设置状态栏ui颜色失败", "获取当前activity失败")
        }

    }

    fun getStatusBarStyle(methodCall: MethodCall, result: MethodChannel.Result) {
        DebugLog.logger.logDebugTagged(tag,"getStatusBarStyle    ${methodCall.arguments}")
        val currentActivity = AppContext.getInstance().currentActivity
        if (currentActivity != null) {

            val statusBarStyle = DisplayUtils.getStatusBarStyle(currentActivity)
            // The style value is sent as its string form, not as a number.
            result.success(statusBarStyle.toString())
        } else {
            result.error("-1", "获取状态栏ui颜色失败", "获取当前activity失败")
        }

    }

    //获取应用灰度
    fun getAppGrayConfig(methodCall: MethodCall, result: MethodChannel.Result) {
        val iAppGrayResp = ConfigCenter.getGrayConfig()

        // When ConfigCenter has no gray config, iAppGrayResp?.global.toString() yields the text
        // "null".
        result.success(iAppGrayResp?.global.toString())

    }

    //随机设置appIcon
    fun setAlternateIconsRandom(methodCall: MethodCall, result: MethodChannel.Result) {
        val currentActivity = AppContext.getInstance().currentActivity
        if (currentActivity != null) {

            // Sends back whatever ConfigCenter.randomAlternateIcon returns for the current
            // activity.
            val randomAlternateIcon = ConfigCenter.randomAlternateIcon(currentActivity)
            result.success(randomAlternateIcon)
        } else {
            result.error("-1", "生成随机图标失败", "获取当前activity失败")
        }

    }

    //获取定位信息
    fun getLocationInfo(methodCall: MethodCall, result: MethodChannel.Result) {

        // If permission is refused, no location is requested and "" is sent back.
        if (!LocationPermissionHelper.isGranted()) {
            // The permission request callback decides the outcome: a grant goes on to fetch the
            // location.
            LocationPermissionHelper.request {

                if (it) {

                    requestRealLocationInfo(methodCall, result)
                } else {
                    result.success("")
                }
            }
        } else {
            requestRealLocationInfo(methodCall, result)
        }


    }

    fun requestRealLocationInfo(
        methodCall: MethodCall,
        result: MethodChannel.Result
    ) {
        // The coroutine runs on GlobalScope's default dispatcher, and the location is fetched
        // there. Only a non-empty result is sent back, switched to the main thread. An empty
        // location sends nothing.
        GlobalScope.launch {
            val locationInfo = CommonMethods.getLocation()
            if (locationInfo.isNotEmpty())
            withContext(Dispatchers.Main) {
                DebugLog.logger.logDebugTagged(tag, "获取定位相关信息 $locationInfo")
                result.success(locationInfo)
            }
        }
    }

    //直播预约
    fun getLiveOrder(methodCall: MethodCall, result: MethodChannel.Result) {

        var title = methodCall.argument<String>("title") ?: ""
        var subTitle = methodCall.argument<String>("subTitle") ?: ""
        val userName = methodCall.argument<String>("user_name") ?: ""
        // Times are padded on the right with zeros to 13 characters, for example "1234567890"
        // becomes "1234567890000". A missing time becomes "0000000000000".
        val start = (methodCall.argument<String>("start_time") ?: "").padEnd(13, '0')
        val end = (methodCall.argument<String>("end_time") ?: "").padEnd(13, '0')
        // A missing operate defaults to "1", which dispatchLive routes to checkCalendarEvent.
        val operate = methodCall.argument<String>("operate") ?: "1"
        val activity = AppContext.getInstance().currentActivity()
        DebugLog.logger.logDebugTagged(tag,"getLiveOrder-\noperate-$operate \ntitle-$title \ndesc-$subTitle \nuserName-$userName \nstartTime-$start \nendTime-$end ")

        // The dialog callback decides the outcome: a confirmation runs dispatchLive, and a decline
        // gives false. The reply is JSON text such as {"status":true}.
        CommonMethods.showLiveOrderDialog(activity, operate) { it ->
            val status = if (it) dispatchLive(operate, activity, title, subTitle, userName, start, end) else false
            DebugLog.logger.logDebugTagged(tag,"status:$status")
            result.success("{\"status\":$status}")
        }

    }


    /**
     * operate "0" adds, "1" checks and "2" updates a calendar event, and any other value returns
     * false. The update passes only the title, subTitle and start time.
     */
    private fun dispatchLive(operate: String?, activity: Context, title: String, subTitle: String, userName: String, start: String, end: String): Boolean {
        return when (operate) {
            "0" ->
                CommonMethods.addCalendarEvent(activity, title, subTitle, userName, start, end)
            "1" ->
                CommonMethods.checkCalendarEvent(activity, title, subTitle, userName, start, end)

            "2" ->
                CommonMethods.updateCalendarEvent(activity, title, subTitle, start)
            else -> false
        }
    }

    //设置是否跟随系统颜色模式
    fun setDarkModeFollowSystem(methodCall: MethodCall, result: MethodChannel.Result) {
        DebugLog.logger.logDebugTagged(tag,"setDarkModeFollowSystem")
        val isFollowingSystem = methodCall.argument<Int>("followSystem")
        // followSystem must arrive as an Int. When it is missing, setFollowSystem is not called
        // and the reply is null.
        val setResult = isFollowingSystem?.run { DisplayUtils.setFollowSystem(this) }
        result.success(setResult)
    }
}
