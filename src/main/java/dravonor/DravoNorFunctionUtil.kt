/*
 * Routes named "expand method" calls to app features such as login, user info, payments, QR
 * scanning, sharing, likes and favourites, badge counts, subscription state, API requests, fonts,
 * location and shortcuts. Each call carries a JSON argument string and a HooAidlCallback. Results
 * go back as strings through that callback, often later from inside CommonMethods or ShellBridge
 * callbacks. callHooExpandMethod is the entry point: in direct mode it parses the arguments and
 * dispatches in this process through dispatchExpandMethod. Otherwise it makes sure the HooService
 * is bound through runWhenBound and bindHooService, then forwards the same call over the AIDL
 * interface. The object's shared state is the stored interface and the directCall flag, both
 * mirrored into HooServiceHolder when binding.
 */
package dravonor

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.text.TextUtils
import app.common.CallbackHolder
import app.common.CommonMethods
import app.common.ShellBridge
import app.common.ValueConverter
import app.common2.ColorUtils
import app.common2.DisplayUtils
import app.common2.GsonUtil
import app.debuglog.DebugLog
import app.context.AppContext
import app.service.HooServiceHolder
import app.statistics.StatisticsManager
import app.prefs.PreferenceStore as UserInfoSharedPreferenceManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.zenbefen.android.lib_architecture.framework.HooAidlCallback
import com.zenbefen.android.lib_architecture.framework.HooAidlInterface
import com.zenbefen.android.lib_architecture.framework.StateManagerHolder
import com.zenbefen.android.lib_architecture.interfaces.IHooExpandMethod
import com.zenbefen.android.lib_architecture.model.ShareRequest
import com.zenbefen.android.lib_architecture.base.ShortcutRouteActivity
import com.zenbefen.android.lib_base.R
import com.zenbefen.android.lib_base.base.BaseApplication
import com.zenbefen.hoosdk.framework.HooSDK
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONException

object DravoNorFunctionUtil : IHooExpandMethod {

    /**
     * Binder proxy to the bound HooService. It stays null until onServiceConnected and is reset to
     * null on disconnect, and runWhenBound treats null as the signal to bind again.
     */
    private var aidlInterface: HooAidlInterface? = null
    private var directCall: Boolean = true  // 为 true 时在当前进程直接分发，否则通过绑定的 AIDL 服务分发

    fun getAidlInterface(): HooAidlInterface? {
        return aidlInterface
    }

    fun setAidlInterface(aidlInterface: HooAidlInterface?) {
        this.aidlInterface = aidlInterface
    }

    fun setDirectCall(directCall: Boolean) {
        this.directCall = directCall
    }

    /**
     * In remote mode the forward is deferred until a connection exists, so if the bind never
     * connects, the callback is never invoked.
     */
    override fun callHooExpandMethod(methodName: String, arguments: String, callback: HooAidlCallback) {
        if (directCall) {  // 直接分发
            dispatchExpandMethod(methodName, arguments, callback)
        } else {
            // The safe call means nothing is forwarded if the interface has been cleared again by
            // the time the action runs.
            runWhenBound { getAidlInterface()?.callHooExpandMethod(methodName, arguments, callback) }
        }
    }

    /**
     * 通过 Observable 异步执行 action
     */
    fun subscribeAsync(action: () -> Unit) {
        // Emits a single Unit and then completes, so the action runs exactly once on an io thread;
        // the Disposable is not kept, so the work cannot be cancelled.
        Observable.create<Unit> {
            it.onNext(Unit)
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(object : Observer<Unit> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Unit) {
                    action()
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

            })
    }

    // action 是异步方法的回调，使用了异步方法，就要在 action 中获取值
    fun runWhenBound(action: () -> Unit) {
        // When already bound, the action runs synchronously on the caller's thread; otherwise it
        // runs later in onServiceConnected, on the main thread. Each call made while unbound
        // starts its own bind.
        if (getAidlInterface() == null) {
            bindHooService(action)
        } else {
            action()
        }
    }

    fun bindHooService(action: () -> Unit) {
        // Both this object and HooServiceHolder are switched to remote mode before the bind
        // completes, so every later call goes through the service rather than dispatching locally.
        HooServiceHolder.setDirectCall(false)
        setDirectCall(false)
        val intent = Intent()
        intent.`package` = BaseApplication.getInstance().packageName // HooService, in this app
        // The implicit intent is limited to this app's own package, so only a service here that
        // declares this action can match.
        intent.action = "com.android.hoge.action.HooService"
        BaseApplication.getInstance().bindService(intent, object : ServiceConnection {
            override fun onServiceConnected(className: ComponentName, service: IBinder) {
                // If an earlier connection already stored an interface, this connection is
                // unbound. The new binder still replaces the stored one, and the action still
                // runs.
                if (getAidlInterface() != null) BaseApplication.getInstance().unbindService(this) // another call's binding is up
                // The holder and this object each wrap the same binder, keeping both views of the
                // service in step.
                HooServiceHolder.setAidlInterface(HooAidlInterface.Stub.asInterface(service))
                setAidlInterface(HooAidlInterface.Stub.asInterface(service))
                action()
            }

            override fun onServiceDisconnected(arg0: ComponentName) {
                // Clearing both stored interfaces makes the next runWhenBound start a fresh bind.
                HooServiceHolder.setAidlInterface(null)
                HooAidlInterface.Stub.asInterface(null)
                setAidlInterface(null)
                BaseApplication.getInstance().unbindService(this) // the next call binds anew
            }
        }, Context.BIND_AUTO_CREATE)
    }

    /**
     * The arguments are parsed once with fastjson, so malformed JSON throws before any branch
     * runs. Unknown method names are ignored and their callback is never called. Several branches
     * never answer the callback either: navigation, login, exit, statistics, phone call and
     * shortcut. createShortcut receives the raw argument string rather than the parsed object.
     */
    fun dispatchExpandMethod(methodName: String, arguments: String, callback: HooAidlCallback) {
        val jsonObject = JSON.parseObject(arguments)
        when (methodName) {
            "navigationToShare" -> navigationToShare(jsonObject)
            "getAppSystemInfo" -> getAppSystemInfo(callback)
            "getFontPath" -> getFontPath(jsonObject, callback)
            "updateUserInfo" -> updateUserInfo(jsonObject, callback)
            "goLogin" -> goLogin()
            "getUserInfo" -> getUserInfo(jsonObject, callback)
            "appCommonPay" -> appCommonPay(jsonObject, callback)
            "exitUniApp" -> exitUniApp()
            "scanQRCode" -> scanQRCode(jsonObject, callback)
            "getMobile" -> getMobile(callback)
            "getRequestHeader" -> getRequestHeader(callback)
            "getAppLocationInfoCallback" -> getAppLocationInfo(callback)
            "navigateTo" -> navigateTo(jsonObject)
            "requestApi" -> requestApi(jsonObject, callback)
            "requestShareTo" -> requestShare(jsonObject, callback)
            "sendHMASStatisticsData" -> StatisticsManager.dispatchStatistics(AppContext.instance().currentActivity(), jsonObject.toString())
            "hmasCollect" -> collect(jsonObject, callback)
            "hmasLikes" -> likes(jsonObject, callback)
            "hmasBadgeManage" -> syncMsgNum(jsonObject, callback)
            "hmasMakeCall" -> {
                // The "tel" value is passed through as read; the call goes to whichever activity
                // is current at dispatch time.
                val currentActivity = AppContext.instance().currentActivity()
                val tel = jsonObject.getString("tel")
                CommonMethods.callPhone(currentActivity, tel)
            }
            "hmasStateManage" -> stateManage(jsonObject, callback)
            "hmasCancelLikes" -> cancelLikes(jsonObject, callback)
            "hmasCancelCollect" -> cancelCollect(jsonObject, callback)
            "createShortcut" -> createShortcut(AppContext.instance().currentActivity(), arguments)
        }
    }

    fun navigateTo(jsonObject: JSONObject) {
        DebugLog.logger.log("DravoNorFunctionUtil", "navigateTo")
        // Acts only when "uri" is present, and its value must be a string for the cast to succeed.
        if (jsonObject.containsKey("uri")) {
            val uriJson = jsonObject.get("uri") as String
            CommonMethods.openNativeRoute(uriJson)
        }
    }

    /**
     * "disableGoResult" defaults to true when the object is null or the key is absent. Any present
     * value is converted through ValueConverter.toBoolean.
     */
    fun scanQRCode(jsonObject: JSONObject?, hooAidlCallback: HooAidlCallback) {

        try {
            // disableGoResult，扫码结果是否自动跳转
            val disableGoResult = ValueConverter.toBoolean(
                if (jsonObject != null && jsonObject.containsKey("disableGoResult")) {
                    jsonObject["disableGoResult"]
                } else {
                    true
                }
            )

            CommonMethods.scanQRCode(disableGoResult) { resultString: String ->
                val jsonObject = JSONObject()
                // An empty scan result reports "0", anything else "1". For example, a result of
                // "abc" sends {"scanSuccess":"1","resultStr":"abc"}.
                jsonObject["scanSuccess"] = if (resultString.isEmpty()) "0" else "1"
                jsonObject["resultStr"] = resultString
                hooAidlCallback.callback(jsonObject.toString())

                CallbackHolder.callback = null  // 释放保留的 callback
            }
        } catch (e: JSONException) {
            // silent
        }
    }

    /**
     * Reads "methodName" from the top level and "type" and "params" from the nested "arguments"
     * object, and acts only for "syncHMASMsgNum". For example,
     * {"methodName":"syncHMASMsgNum","arguments":{"type":"getAll"}} goes to ShellBridge.getAll.
     * Other method names, or unmatched types, return without answering the callback.
     */
    fun syncMsgNum(jsonObject: JSONObject, hooAidlCallback: HooAidlCallback) {
        val json = jsonObject.toJSONString()
        val methodName = GsonUtil.getStringFromJson(json, "methodName")
        val arguments: JSONObject? = if (jsonObject.containsKey("arguments")) jsonObject.getJSONObject("arguments") else JSONObject()
        val type = arguments?.get("type")
        val params = arguments?.get("params")
        if (methodName == "syncHMASMsgNum") {

            if (type == "getAll") {
                ShellBridge.getAll { data: String? ->
                    hooAidlCallback.callback(data)
                }
            } else if (type == "reduce" || type == "clean") {
                // "reduce" and "clean" need "params" to be a JSON object (a Map). If it is not,
                // the method returns and the callback is never called.
                if (params !is Map<*, *>) return
                ShellBridge.update(params) { data: String? ->
                    hooAidlCallback.callback(data)
                }
            } else if (type == "sync") {

            }
        }
    }

    /**
     * The returned empty string is not used by dispatchExpandMethod.
     */
    fun goLogin(): String {
        CommonMethods.openLoginPage()
        return ""
    }

    /**
     * Forwards the whole request as a JSON string and relays whatever CommonMethods reports,
     * stringified. The like and cancel methods below follow the same pattern.
     */
    fun collect(jsonObject: JSONObject, callback: HooAidlCallback) {

        DebugLog.logger.log("DravoNorFunctionUtil", "hmasCollect")

        val json = jsonObject.toJSONString()
        CommonMethods.collect(json) { data -> callback.callback(data.toString()) }

    }

    fun cancelCollect(jsonObject: JSONObject, callback: HooAidlCallback) {
        DebugLog.logger.log("DravoNorFunctionUtil", "hmasCancelCollect")

        val json = jsonObject.toJSONString()
        CommonMethods.cancelCollect(json) { data -> callback.callback(data.toString()) }
    }

    /**
     * 点赞
     */
    fun likes(jsonObject: JSONObject, callback: HooAidlCallback) {
        DebugLog.logger.log("DravoNorFunctionUtil", "hmasLikes")

        val json = jsonObject.toJSONString()
        CommonMethods.likes(json) { data -> callback.callback(data.toString()) }
    }

    /**
     * 取消点赞
     */
    fun cancelLikes(jsonObject: JSONObject, callback: HooAidlCallback) {
        DebugLog.logger.log("DravoNorFunctionUtil", "hmasCancelLikes")

        val json = jsonObject.toJSONString()
        CommonMethods.cancelLikes(json) { data -> callback.callback(data.toString()) }
    }


    /**
     * Always answers the callback exactly once. The answer is an empty string for "setSubscribe",
     * "reloadAllStorage", unknown methods, or when no state manager is registered.
     */
    fun stateManage(jsonObject: JSONObject, hooAidlCallback: HooAidlCallback) {
        val json = jsonObject.toJSONString()
        val methodName = GsonUtil.getStringFromJson(json, "methodName")
        val arguments: JSONObject = if (jsonObject.containsKey("arguments")) {
            jsonObject.getJSONObject("arguments")
        } else {
            JSONObject()
        }
        val subscribeId = arguments.getString("subscribeID") ?: ""
        var resultString = ""
        val msgShared = StateManagerHolder.getStateManager()
        if (msgShared != null) {

            val token = CommonMethods.getToken()
            // The config version is the token's last ten characters, or empty when there is no
            // token. For example, a token "abcdefghijKLMNOPQRST" gives "KLMNOPQRST".
            val configVersion = if (!TextUtils.isEmpty(token)) {
                token.substring(token.length - 10, token.length)
            } else {
                ""
            }
            // The version is set before any branch runs, so every state operation sees the current
            // token-derived version.
            msgShared.setConfigVersion(configVersion)

            when (methodName) {
                "setSubscribe" -> {
                    // "isSubscribed" arrives as a string and is parsed to an Int; an absent value
                    // becomes 0.
                    val isSubscribed = arguments.getString("isSubscribed")?.toInt() ?: 0
                    StateManagerHolder.getStateManager()?.recordEvent(subscribeId, isSubscribed)
                    DebugLog.logger.log("DravoNorFunctionUtil", "保存订阅状态 $subscribeId $isSubscribed")
                }
                "getIsSubscribed" -> {
                    msgShared.getSlotIndex(subscribeId)
                    // Wraps the slot index as a quoted string, for example {"isSubscribed":"2"}.
                    resultString = "{\"isSubscribed\":\"${msgShared.getSlotIndex(subscribeId)}\"}"
                }
                "getIsSubscribedArray" -> {
                    // Returns the state manager's key string unchanged as the whole result.
                    resultString = msgShared.getKey()
                }
                "reloadAllStorage" -> {
                    msgShared.refresh()
                }
            }
        }

        hooAidlCallback.callback(resultString)
    }


    fun updateUserInfo(jsonObject: JSONObject?, callback: HooAidlCallback) {
        val json = jsonObject?.toJSONString()
        // A null request is sent as "{}", so the update call always receives valid JSON.
        CommonMethods.updateUserInfo(json ?: "{}") { data ->
            DebugLog.logger.log("DravoNorFunctionUtil", "Sam------->" + data.toString())
            callback.callback(data.toString())
        }
    }

    /**
     * A null request does nothing and never answers the callback.
     */
    fun requestApi(jsonObject: JSONObject?, callback: HooAidlCallback) {
        jsonObject?.let {
            DebugLog.logger.log("DravoNorFunctionUtil", jsonObject.toString())
            val url = if (jsonObject.containsKey("url")) jsonObject.getString("url") else ""
            val method = if (jsonObject.containsKey("method")) jsonObject.getString("method") else "GET"
            // The fastjson params object is used as a Map to build an org.json object. Defaults
            // are an empty URL, "GET" and no params.
            val params = if (jsonObject.containsKey("params")) org.json.JSONObject(jsonObject.getJSONObject("params")) else org.json.JSONObject()
            CommonMethods.requestApi(url, method, params,
                    { s -> callback.callback(s) },
                    {
                        it.printStackTrace()
                        // Failures are reported through the same callback as {"error": message},
                        // so callers tell errors apart by that key.
                        val errorObject = JSONObject()
                        errorObject["error"] = it.message
                        callback.callback(errorObject.toString())
                    }
            )
        }
    }

    fun requestShare(jsonObject: JSONObject, callback: HooAidlCallback) {
        DebugLog.logger.log("DravoNorFunctionUtil", "navigateTo")
        val json = jsonObject.toJSONString()
        // Maps ShareRequest fields onto the share keys: title, shortUrl, logo and summary. The
        // callback receives a localized success or failure string rather than JSON.
        val shareModel: ShareRequest = GsonUtil.fromJson(json, ShareRequest::class.java)
        CommonMethods.shareContent(
            activity = AppContext.instance().currentActivity(),
            arguments = mapOf("shareTitle" to shareModel.title, "shareLink" to shareModel.shortUrl, "shareImageURL" to shareModel.logo, "shareBrief" to shareModel.summary),
            onSuccess = {
                callback.callback(ColorUtils.getResourceString(R.string.hmas_share_success))
            },
            onFail = {
                callback.callback(ColorUtils.getResourceString(R.string.hmas_share_failure))
            }
        )
    }

    fun navigationToShare(jsonObject: JSONObject) {
        DebugLog.logger.log("DravoNorFunctionUtil", "navigationToShare")
        val json = jsonObject.toJSONString()
        // The parsed share model is turned into a mutable map for the share page; no result is
        // reported back.
        val shareModel: ShareRequest = GsonUtil.fromJson(json, ShareRequest::class.java)
        CommonMethods.openSharePage(AppContext.instance().currentActivity(), shareModel.toMap().toMutableMap())
    }

    fun appCommonPay(jsonObject: JSONObject?, callback: HooAidlCallback) {
        // A null request starts no payment, and the callback is never called.
        jsonObject?.let {
            val json = jsonObject.toString()
            CommonMethods.startPaymentOnMainThread(json) { data -> callback.callback(data) }
        }
    }

    fun getAppSystemInfo(callback: HooAidlCallback) {
        DebugLog.logger.log("DravoNorFunctionUtil", "getAppSystemInfo")
        val json = CommonMethods.getDeviceInfoJson()
        callback.callback(json)
    }

    fun getFontPath(jsonObject: JSONObject, callback: HooAidlCallback) {
        // With no "names" key the answer is "{}". Otherwise each string entry is resolved to a
        // font value and then a local path; non-string entries are skipped. The result is a
        // name-to-path JSON map.
        if (!jsonObject.containsKey("names")) {
            callback.callback("{}")
        } else {
            val names = jsonObject.getJSONArray("names")
            val localFontPaths = mutableMapOf<String, String>()
            for (name in names) {
                if (name is String) {
                    val value = CommonMethods.getFontValue(name)
                    localFontPaths[name] = CommonMethods.getLocalFontPath(value)
                }
            }
            callback.callback(GsonUtil.toJson(localFontPaths))
        }
    }

    fun getUserInfo(jsonObject: JSONObject, callback: HooAidlCallback) {
        try {
            DebugLog.logger.log("DravoNorFunctionUtil", "getUserInfo")
            // "needlogin" is kept as its raw value, so both string and number forms can be checked
            // below.
            val needLogin = if (jsonObject.containsKey("needlogin")) jsonObject.get("needlogin") else null
            // 去拿自身的 用户信息
            val userInfoJson = CommonMethods.getUserInfoJson()
            // Stored user info is returned only if it parses and has a non-empty "id". Otherwise
            // the request falls through to the login decision.
            if (!userInfoJson.isNullOrEmpty()) {
                val userJsonObject = org.json.JSONObject(userInfoJson)
                if (userJsonObject.has("id")) {
                    val id = userJsonObject.optString("id")
                    if (id.isNotEmpty()) {
                        callback.callback(userInfoJson)
                        return
                    }
                }
            }
            // A "needlogin" of "1" or 1 opens the login page without answering the callback. Any
            // other value answers "{}".
            if (needLogin == "1" || needLogin == 1) {
                CommonMethods.openLoginPage()
            } else {
                callback.callback("{}")
            }
        } catch (e: Exception) {
            callback.callback("{}")
        }
    }

    fun getMobile(callback: HooAidlCallback) {
        DebugLog.logger.log("DravoNorFunctionUtil", "getMobile")
        // Reads the stored user info JSON and returns its "member_mobile" value. The result is an
        // empty string when either the stored info or that field is missing.
        val hmasUserInfo = UserInfoSharedPreferenceManager.getString("flutter.hmas_userInfo")
        var resultString = ""
        if (hmasUserInfo != null && hmasUserInfo.isNotEmpty()) {
            val userInfoObject = JSON.parseObject(hmasUserInfo)
            val mobileNumber = userInfoObject.getString("member_mobile")
            resultString = mobileNumber ?: ""
        }
        callback.callback(resultString)
    }

    fun getRequestHeader(callback: HooAidlCallback) {
        DebugLog.logger.log("DravoNorFunctionUtil", "getRequestHeader")
        val json = CommonMethods.getConfigJson()
        callback.callback(json)
    }

    fun getAppLocationInfo(callback: HooAidlCallback) {
        // Runs on GlobalScope with the default dispatcher, so the callback fires from a background
        // thread and is not tied to any lifecycle.
        GlobalScope.launch {
            val location = CommonMethods.getLocationJson()
            DebugLog.logger.log("DravoNorFunctionUtil", "getAppLocationInfoCallback:$location")
            callback.callback(location)
        }
    }

    fun createShortcut(activity: Activity, arguments: String?) {
        DebugLog.logger.log("DravoNorFunctionUtil", "createShortCut")
        // Null or empty arguments return immediately. Parsing and shortcut creation then run on an
        // io thread through subscribeAsync.
        if (TextUtils.isEmpty(arguments)) return
        subscribeAsync(action = {
            try {
                val json = org.json.JSONObject(arguments!!)
                // Missing keys become empty strings, so a shortcut can be attempted with an empty
                // title, icon or link.
                val imgUrl = if (json.has("iconUrl")) json.getString("iconUrl") else ""
                val title = if (json.has("name")) json.getString("name") else ""
                val outLink_android = if (json.has("outLink_android")) json.getString("outLink_android") else ""
                val context = BaseApplication.getInstance()
                // The intent opens ShortcutRouteActivity and carries the Android out-link as the
                // "outlink" extra, plus flags marking it as a shortcut.
                val intent = Intent(context, ShortcutRouteActivity::class.java)
                intent.action = Intent.ACTION_VIEW
                intent.putExtra("duplicate", false)
                intent.putExtra("isShortcut", true)
                intent.putExtra("outlink", outLink_android)
                DisplayUtils.createShortcut(activity, title, imgUrl, outLink_android, intent)

            } catch (e: JSONException) {
                // silent
            }

        })
    }

    fun exitUniApp(): String {
        DebugLog.logger.log("DravoNorFunctionUtil", "exitUniApp")
        // Closes the HooSDK instance; the empty return value is not used by the dispatcher.
        HooSDK.getInstance().close()
        return ""
    }
}
