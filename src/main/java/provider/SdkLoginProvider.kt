/*
 * Logs in through AuthClient for the platform named at construction and posts the outcome to the
 * callback registered under the request's eventCode. startLogin must come first so the app id is
 * stored. login then authorizes synchronously and shapes the reply the way each platform's callers
 * expect.
 */
package provider

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.callback.CallbackRegistry
import com.zenbefen.android.lib_architecture.model.AccountLoginRequest
import com.zenbefen.android.lib_architecture.model.IAccountAuthResp
import com.zenbefen.android.lib_architecture.model.LoginResult
import com.zenbefen.android.lib_architecture.model.ShareModel
import com.zenbefen.android.lib_architecture.model.UserInfo
import listener.ActivityResultListener
import org.json.JSONObject
import signin.AuthClient

/**
 * 经平台登录SDK授权（WeChat、QQ、weibo），结果按 eventCode 以该平台的形式回传
 */
class SdkLoginProvider(name: String) : LoginProviderBase(name) {
    private var appId: String? = null
    override var initialized = false

    override fun startLogin(context: Context, params: Map<String, String?>) {
        // appId wins over appKey; if both are missing or null, the id stays null.
        appId = params["appId"] ?: params["appKey"]
        initialized = true
    }

    override fun login(activity: Activity, loginRequest: AccountLoginRequest) {
        val code = AuthClient.authorize(name, appId)
        // A non-null code means success. "WeChat" gets an IAccountAuthResp with 0 or -4. "QQ" gets
        // a JSON object with ret 0 or -1 plus access_token. Any other name gets a LoginResult of
        // "success" or "failure" that carries the code as its access token.
        val reply: Any = when (name) {
            "WeChat" -> IAccountAuthResp(if (code != null) 0 else -4, code)
            "QQ" -> JSONObject().put("ret", if (code != null) 0 else -1).put("access_token", code)
            else -> LoginResult(if (code != null) "success" else "failure", userInfo = UserInfo(accessToken = code))
        }
        CallbackRegistry.get(loginRequest.eventCode, Any::class.java).post(reply)
    }

    /**
     * Sharing does nothing for these platforms.
     */
    override fun share(activity: Activity, shareModel: ShareModel) {}

    /**
     * The listener ignores every activity result.
     */
    override fun createResultListener() = object : ActivityResultListener {
        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}
    }
}
