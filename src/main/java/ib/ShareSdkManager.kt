/*
 * Routes third-party platform calls by name to a fixed set of login providers: GeyanLoginProvider
 * plus SdkLoginProvider instances named "WeChat", "QQ" and "weibo".
 */
package ib

import app.context.AppContext
import com.zenbefen.android.lib_architecture.model.AccountLoginRequest
import com.zenbefen.android.lib_base.base.BaseApplication
import login.geyan.GeyanLoginProvider

/**
 * 第三方平台：配置按名称注册参数，登录请求交给同名平台
 */
object ShareSdkManager {
    /**
     * associateBy keys each provider by its name, so if two providers share a name the later one
     * in the list replaces the earlier.
     */
    private val providers = listOf(GeyanLoginProvider, provider.SdkLoginProvider("WeChat"), provider.SdkLoginProvider("QQ"), provider.SdkLoginProvider("weibo")).associateBy { it.name }

    /** Starts the named platform with the config's keys; a platform the app lacks is ignored. */
    fun register(name: String, params: Map<String, String?>) {
        providers[name]?.startLogin(BaseApplication.getAppContext(), params)
    }

    fun request(name: String, loginRequest: AccountLoginRequest) {
        // Logs in from the current activity; an unknown name does nothing.
        providers[name]?.login(AppContext.getInstance().currentActivity(), loginRequest)
    }
}
