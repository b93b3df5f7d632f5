// Stand-in for the one-click login SDK (com.g.gysdk): no carrier here, so pre-login and login fail unless a test sets a token.
package com.g.gysdk

import android.content.Context
import android.widget.TextView
import org.json.JSONObject

class GYManager private constructor() {
    /** The carrier's token; only a test sets it. */
    var token: String? = null
    private var preLoggedIn = false
    val isPreLoginResultValid get() = preLoggedIn && token != null

    fun setDebug(debug: Boolean) {}

    /**
     * Success is reported at once and every other setting is ignored, while the SDK sets up
     * asynchronously and can fail.
     */
    fun init(config: GyConfig) {
        config.callBack?.onSuccess(GYResponse(null, "{}"))
    }

    /**
     * timeoutMS is ignored and the callback runs before this returns, while the SDK answers later
     * from the network.
     */
    fun ePreLogin(timeoutMS: Int, callBack: GyCallBack) {
        preLoggedIn = token != null
        if (preLoggedIn) callBack.onSuccess(GYResponse(null, "{}")) else callBack.onFailed(noCarrier())
    }

    fun eAccountLogin(param: EloginActivityParam, timeoutMS: Int, callBack: GyCallBack) {
        val token = token
        if (token == null) callBack.onFailed(noCarrier())
        else callBack.onSuccess(GYResponse(token.hashCode().toString(), JSONObject().put("data", JSONObject().put("token", token)).toString()))
    }

    private fun noCarrier() = GYResponse(null, JSONObject().put("errorCode", -1).put("errorDesc", "无可用的运营商网络").toString())

    companion object {
        private val instance = GYManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

interface GyCallBack {
    fun onSuccess(response: GYResponse?)
    fun onFailed(response: GYResponse?)
}

class GYResponse(val gyuid: String?, val msg: String?) {
    override fun toString() = "GYResponse(gyuid=$gyuid, msg=$msg)"
}

class GyConfig private constructor(internal val callBack: GyCallBack?) {
    class Builder {
        private var callBack: GyCallBack? = null
        fun debug(debug: Boolean) = this
        fun eLoginDebug(debug: Boolean) = this
        fun preLoginUseCache(useCache: Boolean) = this
        fun callBack(callBack: GyCallBack) = apply { this.callBack = callBack }
        fun build() = GyConfig(callBack)
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = Builder()
    }
}

/** The login page's views the SDK reads. */
class EloginActivityParam {
    lateinit var numberTextview: TextView
}
