/*
 * Shows configured splash ads before the launch chain continues. intercept stores the request's
 * container and its context in fields, fetches the ad list from ConfigCenter and appends that list
 * to ConfigCenter.splashLaunches. An empty list goes straight to proceed. Otherwise showAdLayout
 * is posted to the container; it replaces the container's children with a pager built from the
 * list and calls proceed only when the pager reports that the ad has finished.
 */
package launch.interceptor

import android.content.Context
import android.view.ViewGroup
import app.debuglog.DebugLog
import app.launcher.LauncherInterceptor
import app.launcher.LauncherRequest
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_architecture.interceptor.launcher.custom.CustomSplashPagerLayout
import com.zenbefen.android.lib_architecture.model.Launch

/**
 * 处理启动页广告
 */
class AdvertisementInterceptor : LauncherInterceptor {
    
    lateinit var context: Context
    private val tag = "AdvertisementInterceptor"
    private var launchList = ArrayList<Launch>()
    lateinit var container: ViewGroup
    
    override fun intercept(request: LauncherRequest, interceptors: List<LauncherInterceptor>, index: Int) {
        DebugLog.logger.logWarnTagged(tag, "进入启动页广告")
        container = request.container
        context = container.context
        launchList = ConfigCenter.getSplashLaunches(true)
        ConfigCenter.splashLaunches.addAll(launchList)
        if (launchList.isEmpty()) {
            proceed(request, interceptors, index)
        } else {
            // Posted so the layout is built from the container's message queue after intercept has
            // returned.
            container.post { showAdLayout(request, interceptors, index) }
        }
    }
    
    private fun showAdLayout(request: LauncherRequest, interceptors: List<LauncherInterceptor>, index: Int) {
        container.removeAllViews()
        val customSplashPagerLayout = CustomSplashPagerLayout(context)
        // setLaunches runs before initView, so the pager has its list when it builds its views.
        customSplashPagerLayout.setLaunches(launchList)
        customSplashPagerLayout.initView(context)
        customSplashPagerLayout.onAdFinishCallback = {
            DebugLog.logger.logWarnTagged(tag, "启动页广告结束")
            proceed(request, interceptors, index)
        }
        // -1 by -1 is MATCH_PARENT in both directions, so the pager fills the container.
        container.addView(customSplashPagerLayout, ViewGroup.LayoutParams(-1, -1))
    }
    
    
}
