/*
 * Wraps the GYManager one-key login SDK in three stages: initialization with optional pre-login, a
 * choice between opening the login screen at once or pre-logging in first, and the final account
 * login that turns SDK responses into JSON results. A single eventCode in the companion links a
 * login attempt to the CallbackRegistry entry that gets its outcome. oneKeyLogin sets that code,
 * and both failure and success results go to whatever code is current when they are produced. The
 * initialized flag on GeyanLoginProvider, set from startLogin's init callback, gates the whole
 * flow.
 */
package login.geyan

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.debuglog.DebugLog
import com.g.gysdk.EloginActivityParam
import com.g.gysdk.GYManager
import com.g.gysdk.GYResponse
import com.g.gysdk.GyCallBack
import com.g.gysdk.GyConfig
import com.zenbefen.android.comp_geyan.GeyanLoginActivity
import org.json.JSONObject
import app.callback.CallbackRegistry

class GeyanUtil {

    companion object GeyanSdk {
        //根据eventCode记录登录代理
        private var eventCode: String? = null

        /**
         * Read-only view of the code set by the latest oneKeyLogin. It is null until the first
         * call, and while it is null, results are only logged.
         */
        val currentEventCode: String?
            get() {
                return eventCode
            }

        /**
         * 初始化SDK
         *
         * @param context       上下文
         * @param withPreLogin  是否同时预登录
         * @param onSuccessCall 初始化成功回调
         * @param onFailureCall 初始化失败回调
         */
        fun initSdk(
            context: Context,
            withPreLogin: Boolean,
            onSuccessCall: ((response: GYResponse?) -> Unit)?,
            onFailureCall: ((response: GYResponse?) -> Unit)?,

            ) {
            // Debug output is turned off both on the manager and in the config.
            GYManager.getInstance().setDebug(false)
            GYManager.getInstance().init(
                GyConfig.with(context).debug(false)
                    .eLoginDebug(false).preLoginUseCache(true)
                    .callBack(object : GyCallBack {
                        /**
                         * 初始化失败
                         */
                        override fun onFailed(gyResponse: GYResponse?) {
                            DebugLog.logDebugTagged(
                                "GeyanUtil",
                                "初始化geyan失败-----------"
                            )
                            DebugLog.logDebugTagged(
                                "GeyanUtil",
                                "初始化失败 response:" + (gyResponse?.toString())
                            )
                            onFailureCall?.invoke(gyResponse)
                        }

                        /**
                         * 初始化成功
                         */
                        override fun onSuccess(gyResponse: GYResponse?) {
                            DebugLog.logDebugTagged(
                                "GeyanUtil",
                                "初始化geyan成功-----------"
                            )
                            DebugLog.logDebugTagged(
                                "GeyanUtil",
                                "初始化成功 response:" + (gyResponse?.toString())
                            )
                            onSuccessCall?.invoke(gyResponse)
                        }
                    }).build()
            )
            // Pre-login is requested right after init is called, without waiting for init's
            // callback and with no callbacks of its own, so its outcome only matters later through
            // isPreLoginValid.
            if (withPreLogin) {
                preLogin()
            }
        }

        fun oneKeyLogin(
            activity: Activity,
            eventCode: String,
        ) {
            // The code is switched before the initialization check, so even the uninitialized
            // failure goes to the new code's callback.
            resetEventCode(eventCode)
            // The flag is set by GeyanLoginProvider.startLogin once init reports success.
            if (!GeyanLoginProvider.initialized) {
                notifyLoginFailure("个验SDK初始化失败")
                return
            }

            // A pre-login result that is still valid skips straight to the login screen; otherwise
            // a fresh pre-login must succeed first.
            if (isPreLoginValid()) {
                startLoginActivity(activity)
            } else {
                preLogin(onSuccessCall = { response ->
                    GeyanLoginProvider.dismissLoading(context = activity)
                    startLoginActivity(context = activity)
                }, onFailureCall = { response ->
                    GeyanLoginProvider.dismissLoading(context = activity)
                    try {
                        // If msg is missing or is not JSON, parsing throws, the catch swallows the
                        // exception, and no failure result is dispatched.
                        val regJsonObj = JSONObject(response?.msg)
                        notifyLoginFailure(regJsonObj.optString("errorDesc"))
                    } catch (e: Exception) {
                    }
                })
            }
        }

        /**
         * Builds {"message": message, "loginState": "failure"} and dispatches it to the callback
         * registered under the current event code. With no code set, the result is only logged.
         * Any exception thrown while building or dispatching is dropped.
         */
        private fun notifyLoginFailure(message: String) {
            try {
                val result = JSONObject()
                result.put("message", message)
                result.put("loginState", "failure")
                DebugLog.logDebugTagged("GeyanUtil", "登录失败 response:$result")

                currentEventCode?.let {
                    CallbackRegistry.getCallback(it, JSONObject::class.java)
                        .dispatch(result)
                }
            } catch (e: Exception) {
            }
        }

        /**
         * 记录本次登录的eventCode，并移除旧eventCode的回调
         */
        private fun resetEventCode(eventCode: String) {
            // Removes the previous attempt's callback from CallbackRegistry before recording the
            // new code, so a result can no longer reach an older listener.
            GeyanUtil.eventCode?.let {
                //删除旧的事件
                CallbackRegistry.removeCallback(it)
            }
            //刷新事件code
            GeyanUtil.eventCode = eventCode
        }

        /**
         * 预登录
         *
         * @param timeoutMS     超时时间
         * @param onSuccessCall 成功的回调
         * @param onFailureCall 失败的回调
         */
        private fun preLogin(
            timeoutMS: Int = 8_000,
            onSuccessCall: ((response: GYResponse?) -> Unit)? = null,
            onFailureCall: ((response: GYResponse?) -> Unit)? = null,
        ) {
            // Defaults to an 8000 ms timeout. Both callbacks are optional, so the call from
            // initSdk runs without any.
            GYManager.getInstance().ePreLogin(
                timeoutMS,
                object : GyCallBack {

                    ///////////////////////////////预登录失败的回调
                    override fun onFailed(gyResponse: GYResponse?) {
                        DebugLog.logDebugTagged(
                            "GeyanUtil",
                            "geyan预登录打开失败-----------"
                        )
                        DebugLog.logDebugTagged(
                            "GeyanUtil",
                            "预登录失败 response:" + (gyResponse?.toString())
                        )
                        onFailureCall?.invoke(gyResponse)
                    }

                    ///////////////////////////////预登录成功的回调
                    override fun onSuccess(gyResponse: GYResponse?) {
                        DebugLog.logDebugTagged(
                            "GeyanUtil",
                            "geyan预登录打开成功-----------"
                        )
                        DebugLog.logDebugTagged(
                            "GeyanUtil",
                            "预登录成功 response:" + (gyResponse?.toString())
                        )
                        onSuccessCall?.let { it(gyResponse) }
                    }
                })
        }

        /**
         * Launches from whatever Context is given; oneKeyLogin passes its Activity.
         */
        private fun startLoginActivity(context: Context) {
            context.startActivity(Intent(context, GeyanLoginActivity::class.java))
        }

        /**
         * 预登录结果是否有效
         *
         * @return true为有效 false为无效
         */
        private fun isPreLoginValid(): Boolean {
            // Asks the SDK whether the cached pre-login result can still be used; oneKeyLogin
            // relies on this to decide whether to pre-login again.
            return GYManager.getInstance().isPreLoginResultValid
        }

        /**
         * 一键登录
         *
         * @param activityParam 布局设置对象
         * @param timeoutMS     超时时间
         * @param onSuccess 成功的回调
         * @param onFailure 失败的回调
         */
        fun accountLogin(
            activityParam: EloginActivityParam,
            timeoutMS: Int = 5000,
            onSuccess: (response: GYResponse?) -> Unit,
            onFailure: ((response: GYResponse?) -> Unit)?,
        ) {
            // Both failure and success call the caller's callback first, then build the JSON that
            // is dispatched to the current event code.
            GYManager.getInstance().eAccountLogin(
                activityParam,
                timeoutMS,
                object : GyCallBack {
                    ///////////////////////////////一键登录失败的回调
                    override fun onFailed(gyResponse: GYResponse?) {
                        DebugLog.logDebugTagged(
                            "GeyanUtil",
                            "geyan一键登录失败-----------"
                        )
                        DebugLog.logDebugTagged(
                            "GeyanUtil",
                            "登录失败 response:" + (gyResponse?.toString())
                        )

                        try {
                            onFailure?.let { it(gyResponse) }

                            val `object` = JSONObject(gyResponse?.msg)
                            // An errorCode of -20301 reaches onFailure but is not dispatched as a
                            // login failure. Any other code dispatches errorDesc; for example,
                            // {"errorCode":1,"errorDesc":"x"} dispatches message x.
                            if (`object`.optInt("errorCode") != -20301) {
                                notifyLoginFailure(`object`.optString("errorDesc"))
                            }
                        } catch (e: Exception) {
                        }
                    }


                    ///////////////////////////////一键登录成功的回调
                    override fun onSuccess(gyResponse: GYResponse?) {
                        try {
                            DebugLog.logDebugTagged(
                                "GeyanUtil",
                                "geyan一键登录成功-----------"
                            )
                            DebugLog.logDebugTagged(
                                "GeyanUtil",
                                "登录成功 gyuid:" + (gyResponse?.gyuid)
                            )

                            onSuccess?.let { it(gyResponse) }

                            // The token comes from msg.data.token. If msg lacks data or token,
                            // getJSONObject or getString throws, the catch swallows it, and no
                            // success result is dispatched even though onSuccess has already run.
                            val tokenObject = JSONObject(
                                gyResponse?.msg
                            ).getJSONObject("data").getString("token")
                            // The number is read from the text shown in the login screen's
                            // numberTextview, not from the SDK response.
                            val number = activityParam.numberTextview.text
                            DebugLog.logDebugTagged(
                                "GeyanUtil",
                                "number------------>$number"
                            )

                            // Result shape:
                            // {"loginState":"success","message":...,"userInfo":{"gyuid","number","token"}},
                            // sent to the current event code's callback.
                            val result = JSONObject()
                            result.put("loginState", "success")
                            result.put("message", "个验一键登录成功")
                            val userJsonObject = JSONObject()
                            userJsonObject.put("gyuid", gyResponse?.gyuid)
                            userJsonObject.put("number", number)
                            userJsonObject.put("token", tokenObject.toString())
                            result.put("userInfo", userJsonObject)
                            DebugLog.logDebugTagged(
                                "GeyanUtil",
                                "result------------>" + result.optString("loginState")
                            )
                            currentEventCode?.let {
                                CallbackRegistry.getCallback(it, JSONObject::class.java)
                                    .dispatch(result)
                            }
                        } catch (_: Exception) {
                        }
                    }
                })
        }
    }

}
