package app.route

import android.content.Context
import androidx.lifecycle.Observer
import app.common.CommonMethods
import app.debuglog.DebugLog
import app.transition.PageTransition
import com.alibaba.android.arouter.launcher.ARouter
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_architecture.reflect.ReflectJSBCUtils
import org.json.JSONObject

class WebRouteInterceptor : RouteInterceptor {
    private val tag: String = "WebPageRouterInterceptor"
    override fun intercept(route: String, context: Context, params: Map<String, Any?>?): Boolean {
        DebugLog.logDebugTagged(tag,"----intercept------")
        // 处理web路由
        if (route.startsWith("http://") || route.startsWith("https://")) {
            // The route is converted by toUrl for navigation, while the history record keeps the
            // unconverted route.
            var webUrl = RouteUtils.instance.toUrl(route)
            try {
                // A failure while recording history is swallowed so navigation continues.
                CommonMethods.recordBrowserHistory(route, map = params as Map<String, Any>?)
            } catch (_:Exception){}
            // Marked URLs are consumed here and never reach the web page.
            if (handleJsbcRoute(context, webUrl)) return true
            
            val postcard = ARouter.getInstance()
                .build("/web/Default")
                .withString("url", webUrl)
            
            // URL parameters go in first and the caller's params second, so a caller key overrides
            // a URL key of the same name.
            val paramsMap = mutableMapOf<String, Any?>()
            try {
                paramsMap.putAll(RouteUtils.instance.parseUrlParams(webUrl))
            } catch (_:Exception){}
            params?.let { paramsMap.putAll(params) }
            
            // 应用参数
            RouteUtils.instance.applyParams(postcard, paramsMap)

            // pageTransition selects the animation pair; the !! requires getAnimations to return
            // both enterAnim and exitAnim.
            val transitionValues = PageTransition.getAnimations(paramsMap["pageTransition"] as String?,true)
            postcard.withTransition(transitionValues["enterAnim"]!!,transitionValues["exitAnim"]!!)
            postcard.navigation(context)
            DebugLog.logDebugTagged(tag,"----intercept1234${paramsMap}------")
            return true
        } else if (route.startsWith("web://")) {
            // 自定义web页面的关闭及显示
            val components = route.replace("web://", "")
            if (components.contains("?")) {
                val components1 = components.split("?")
                when (components1.get(0)) {
                    "closeLast" -> {
                        WebPageManager.instance.closeLast()
                        return true
                    }
                            
                    "showWithSign" -> {
                        val queryParams = RouteUtils.instance.parseParams(components)
                        if (queryParams.containsKey("uniqueSign")) {
                            val uniqueSign = queryParams["uniqueSign"].toString()
                            WebPageManager.instance.show(uniqueSign)
                            return true
                        }
                    }
                }
            }
        }
        return false
    }
    
    /**
     * Strips the marker and reads dh_access_token from the user info JSON; a missing or empty
     * token goes to authentication instead, and JSON that cannot be parsed makes the JSONObject
     * constructor throw.
     */
    fun openJsbcGovernment(context: Context, route: String, userInfo: String) {
        val url = route.replace("[JSZWSDK]", "")
        val jsonObj = JSONObject(userInfo)
        val accessToken = jsonObj.optString("dh_access_token")
        
        if (accessToken.length > 0) {
            ReflectJSBCUtils.goJSBCGovernment(context, accessToken, url)
        } else {
            ReflectJSBCUtils.goAuthenticate()
        }
    }
    
    /**
     * Returns true for any marked URL, whether it opened the page or started login, so the caller
     * stops there.
     */
    fun handleJsbcRoute(context: Context, route: String): Boolean {
        if (route.endsWith("[JSZWSDK]")) {
            val userInfo = CommonMethods.getUserInfoJson()
            // The page opens directly only when user info and a non-empty token are both present.
            if (!userInfo.isNullOrEmpty() && CommonMethods.getToken().length > 0) {
                openJsbcGovernment(context, route, userInfo)
            } else {
                CommonMethods.openLoginPage()
                
                // 登录成功后再打开
                val loginState = ConfigCenter.getLoginState()
                // Without a lifecycle owner, this runs on every login state value. False keeps
                // it registered. The first true removes it, and it opens the page only if user
                // info exists.
                val observer = object : Observer<Boolean> {
                    override fun onChanged(isLogin: Boolean?) {
                        isLogin?.let { loggedIn ->
                            if (loggedIn) {
                                val loginUserInfo = CommonMethods.getUserInfoJson()
                                if (!loginUserInfo.isNullOrEmpty()) {
                                    openJsbcGovernment(context, route, loginUserInfo)
                                }
                                ConfigCenter.getLoginState().removeObserver(this)
                            }
                        }
                    }
                }
                
                // Registered after login is opened; a LiveData observer added with observeForever
                // also receives the current value if one is set.
                loginState.observeForever(observer)
            }
            return true
        }
        return false
    }
}
