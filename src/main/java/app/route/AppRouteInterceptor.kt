package app.route

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import app.context.AppContext
import app.router.PushRouter
import app.callback.CallbackRegistry
import app.common.CommonMethods
import app.common.DelayedAction
import app.common2.GsonUtil
import app.debuglog.DebugLog
import com.zenbefen.android.lib_architecture.base.HMASApplication
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_architecture.model.ShareRequest
import com.zenbefen.android.lib_base.base.BaseApplication
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import java.net.URLDecoder
import ui.ActivityTracker

/**
 * Holds no state; every branch reads its inputs from the route string, the params map or global
 * singletons.
 */
class AppRouteInterceptor : RouteInterceptor {
    override fun intercept(route: String, context: Context, params: Map<String, Any?>?): Boolean {
        DebugLog.logDebugTagged("DFDFD", route)
        
        // Starts true so that every matched branch counts as handled, even one that ends up doing
        // nothing; only the else branch clears it.
        var handled = true
        
        // Branches are checked top to bottom and the first match wins; the bare content names must
        // match exactly, so 'newsfeed' matches no content branch and returns false.
        when {
            route == "closeDrawer" -> sendCloseDrawerEvent()
            route.startsWith("selectTabBar?") ||                 route.startsWith("hmas://selectTabBar") ->switchHomeTab(route, params)
            route.startsWith("goLogin?") ->  {
                // The link value arrives URL-encoded inside the route; it is decoded once and
                // written back so the login page receives the plain URL.
                val parsedParams = RouteUtils.instance.parseParams(route).toMutableMap()
                var redirect = ""
                if (parsedParams.containsKey("link")) {
                    redirect = parsedParams["link"]?.let { URLDecoder.decode(it.toString()) } ?: ""
                    parsedParams["link"] = redirect
                }
                // A blank token opens login, passing the params only when a link exists; with a
                // token the decoded link is opened directly, and with no link PushRouter receives
                // an empty string.
                if (CommonMethods.getToken().isBlank()) {
                    if (redirect.isEmpty() ) {
                        CommonMethods.openLoginPage()
                    } else {
                        CommonMethods.openLoginPage(parsedParams)
                    }
                } else {
                    PushRouter.instance.navigate(redirect, context)
                }
            }
            route.startsWith("news#") ||             route.startsWith("vod#") ||             route.startsWith("tuji#") ||             route.startsWith("special#") ->             run {
                // Example: 'vod#123' splits into ['vod', '123'], so path is 'vod' and id is '123';
                // the whole route is kept as the history URL.
                val components = route.split("#")
                openHmasPage(context, components[0], components[1], route)
            }
            route.startsWith("news?") ||             route.startsWith("vod?") ||             route.startsWith("tuji?") ||             route.startsWith("special?") ->             run {
                val components = route.split("?")
                // "vod?id=42&a=1" gives "42"; the other parameters go along.
                val query = RouteUtils.instance.parseParams(route)
                // Subtracting "id" keeps it from being appended a second time, since openHmasPage
                // already puts id first.
                openHmasPage(context, components[0], query["id"]?.toString() ?: "", route, query - "id")
            }
            route == "news" ||             route == "vod" ||             route == "tuji" ||             route == "special" -> run {
                // If neither the top-level params nor the custom map has an id or content_id, id
                // stays empty and the page still opens with a URL ending in '?id='.
                var id = ""
                params?.let {
                    it["id"]?.let { value ->
                        id = value.toString()
                    }
                }
                
                params?.let { paramsMap ->
                    // 未传id时从自定义参数中取id或content_id
                    if (TextUtils.isEmpty(id) &&
                        paramsMap["hmas_page_custom_parameter"] is Map<*, *>
                    ) {
                        val customParams =
                            paramsMap["hmas_page_custom_parameter"] as Map<*, *>
                        customParams["id"]?.let {
                            id = it.toString()
                            DebugLog.logDebug("Kai------id------>$id")
                        }
                        if (TextUtils.isEmpty(id)) {
                            customParams["content_id"]?.let {
                                id = it.toString()
                                DebugLog.logDebug("Kai-------content_id----->$id")
                            }
                        }
                    }
                }
                
                DebugLog.logDebug("Kai------------>$id")
                openHmasPage(context, route, id, route)
            }
            // Text fields come from the parsed query, but posters is cut from the raw route:
            // everything after the first 'posters=' to the end is URL-decoded and read as a JSON
            // string list, so that list must be the last parameter.
            route.startsWith("goShare") ->             run {
                val params = RouteUtils.instance.parseQueryParams(RouteUtils.instance.toUrl(route))
                var posters: List<String>? = null
                try {
                    if (route.contains("posters=")) {
                        val str = route.split("posters=")
                        val s = str[1]
                        if (s.length > 0) {
                            val decodeUrl = URLDecoder.decode(s)
                            posters = Gson().fromJson(decodeUrl, StringListToken().type)
                        }
                    }
                } catch (_: Exception) {
                }
                
                // The share page opens on the current activity, not on the context argument.
                val currentActivity: Activity = AppContext.instance().currentActivity()
                
                val paramsMap = ShareRequest(
                    title = params["title"]?.toString() ?: "",
                    shortUrl = params["content_url"]?.toString() ?: "",
                    logo = params["pic_url"]?.toString() ?: "",
                    summary = params["content"]?.toString() ?: "",
                    posters = posters
                ).toMap().toMutableMap()
                // These four keys are added after toMap so they travel beside the ShareRequest
                // fields; missing ones become empty strings.
                paramsMap["related_id"] = params["related_id"]?.toString() ?: ""
                paramsMap["module_id"] = params["module_id"]?.toString() ?: ""
                paramsMap["site_id"] = params["site_id"]?.toString() ?: ""
                paramsMap["origin_site_id"] = params["origin_site_id"]?.toString() ?: ""
                
                CommonMethods.openSharePage(currentActivity, paramsMap)
            }
            route.startsWith("goComment") ->             run {
                val params = RouteUtils.instance.parseQueryParams(RouteUtils.instance.toUrl(route))
                val result = mutableMapOf<String, Any?>()
                result["id"] = params["id"]?.toString() ?: ""
                result["title"] = params["title"]?.toString()?: ""
                result["moduleId"] = params["module_Id"]?.toString() ?: ""
                result["iscreate"] = params["iscreate"]?.toString() ?: "0"
                
                // Only iscreate equal to "1" opens the comment input page; any other value,
                // including the default "0", opens the comment list page, and both receive the
                // same commentParams JSON string.
                if (result["iscreate"].toString() == "1") {
                    val currentActivity: Activity = AppContext.instance().currentActivity()
                    
                    val paramsMap = mutableMapOf<String, Any>(
                        "commentParams" to GsonUtil.instance.toJson(
                            mapOf(
                                "id" to result["id"],
                                "title" to result["title"],
                                "moduleId" to result["moduleId"]
                            )
                        )
                    )
                    
                    CommonMethods.openCommentInputPage(currentActivity, paramsMap)
                } else {
                    val currentActivity: Activity = AppContext.instance().currentActivity()
                    
                    val paramsMap = mutableMapOf<String, Any>(
                        "commentParams" to GsonUtil.instance.toJson(
                            mapOf(
                                "id" to result["id"],
                                "title" to result["title"],
                                "moduleId" to result["moduleId"]
                            )
                        )
                    )
                    
                    CommonMethods.openCommentPage(currentActivity, paramsMap)
                }
            }
            route.startsWith("popRoot") -> {
                // Any route starting with 'popRoot' builds the home route with NEW_TASK and
                // CLEAR_TOP, so activities above an existing home instance are cleared; the
                // context argument is not used.
                ARouter.getInstance()
                    .build("/home/default")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation()
            }
            route == "goMobileAppSetting" ->openAppSettings(context)
            
            else -> handled = false
        }

        return handled
    }
    
    /**
     * Opens the system app-details settings screen for this package; NEW_TASK lets a non-Activity
     * context start it, and a start failure is swallowed so the route still counts as handled.
     */
    fun openAppSettings(context: Context) {
        val localIntent = Intent()
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        localIntent.data = Uri.fromParts("package", context.packageName, null)
        try {
            context.startActivity(localIntent)
        } catch (e: Exception){
        }
    }
    
    /**
     * Resolves the tab sign from, in order, the query sign, the query index, then the caller's
     * custom-parameter map, and keeps queryParams as the payload; nothing is posted when the sign
     * ends up null or blank.
     */
    fun switchHomeTab(route: String, params: Map<String, Any?>?) {
        val queryParams = RouteUtils.instance.parseQueryParams(route).toMutableMap()
        var targetSign: String?
        
        when {
            // An explicit sign wins; index is used only when it is a number.
            queryParams.containsKey("sign") -> {
                targetSign = queryParams["sign"].toString()
            }
            // Example: 'selectTabBar?index=2' takes the third configured page, stores its sign
            // under 'sign' and removes 'index', so listeners see only the sign.
            queryParams.containsKey("index") && queryParams["index"].toString().toIntOrNull() != null -> {
                val index = queryParams["index"].toString().toInt()
                val page = ConfigCenter.getPages()[index]
                targetSign = page.sign
                queryParams["sign"] = targetSign ?: ""
                queryParams.remove("index")
            }
            // Reached only when the route has neither key: the query map is replaced by the
            // custom-parameter map, whose index is read as an Int when its sign is null or empty.
            params != null -> {
                val mutableParams = params.toMutableMap()
                if (mutableParams != null) {
                    queryParams.clear()
                    val customParams = mutableParams["hmas_page_custom_parameter"] as Map<String,Any>
                    queryParams.putAll(customParams)
                    targetSign = customParams["sign"] as String?
                    if(targetSign.isNullOrEmpty()){
                        val index = customParams["index"] as Int
                        targetSign = ConfigCenter.getPages()[index].sign
                        queryParams["sign"] = targetSign ?: ""
                        queryParams.remove("index")
                    }
                    
                } else {
                    targetSign = null
                }
            }
            else -> {
                targetSign = null
            }
        }
        
        targetSign?.takeIf { it.isNotBlank() }?.let { sign ->
            val eventParams = mapOf(
                "sign" to sign,
                "params" to queryParams
            )
            CallbackRegistry.instance.findEvent("EventNavigationHomeTabBySign",  Map::class.java, null).post(eventParams)
            
            // 发送参数到Flutter
            if (queryParams.containsKey("selectIndex") || queryParams.containsKey("selectSign")) {
                // 首页Tab切换
                val application = BaseApplication.getInstance()
                if(application is HMASApplication){
                    val activity =  ActivityTracker.getCurrentActivity()
                    activity?.let {
                        // Pops to the root when the app is in the background, or in the foreground
                        // on any activity other than the home activity class named here; with no
                        // tracked activity nothing is popped.
                        if((application.isAppForegrounded() && it.javaClass.name != "com.zenbefen.android.mod_home.activity.HomeActivity") || !application.isAppForegrounded()){
                            PushRouter.instance.navigate("popRoot", activity)
                        }
                    }
                }
                
                // The parameters reach Flutter 400 ms after the pop request above has been issued.
                DelayedAction().scheduleAction(FlutterParamsSender(queryParams), 400L)
            }
        }
    }
    
    fun openHmasPage(
        context: Context,
        path: String,
        id: String,
        url: String,
        params: Map<String, Any>? = null
    ) {
        CommonMethods.recordBrowserHistory(url, id, path)
        // Keys and values are appended as they are, without URL encoding, in the map's iteration
        // order.
        val extraParams = params?.entries?.joinToString("") {
            "&${it.key}=${it.value}"
        } ?: ""
        
        val cleanPath = if (path.startsWith("hmas://")) path.replace("hmas://", "") else path
        val pageName = CommonMethods.getPageName(cleanPath)
        val finalUrl = "hmas://$cleanPath/$pageName?id=$id$extraParams"
        
        PushRouter.instance.navigate(finalUrl,context)
    }
    
    fun sendCloseDrawerEvent() {
        // Posts true under EventCloseDrawer through CallbackRegistry.
        CallbackRegistry.instance.findEvent("EventCloseDrawer",  Boolean::class.java, null).post(true)
    }
}
