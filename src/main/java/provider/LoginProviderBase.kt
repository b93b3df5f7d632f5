/*
 * The base for a named third-party login platform. startLogin configures it from its parameters;
 * after that, login and share run against an activity, and createResultListener supplies the hook
 * for activity results.
 */
package provider

import android.app.Activity
import android.content.Context
import com.zenbefen.android.lib_architecture.model.AccountLoginRequest
import com.zenbefen.android.lib_architecture.model.ShareModel
import listener.ActivityResultListener

/**
 * 第三方登录平台：按名称登记，配置注册时以其参数启动
 */
abstract class LoginProviderBase(val name: String) {
    /**
     * SdkLoginProvider sets this to true in startLogin.
     */
    abstract var initialized: Boolean

    abstract fun startLogin(context: Context, params: Map<String, String?>)

    abstract fun login(activity: Activity, loginRequest: AccountLoginRequest)

    abstract fun share(activity: Activity, shareModel: ShareModel)

    abstract fun createResultListener(): ActivityResultListener
}
