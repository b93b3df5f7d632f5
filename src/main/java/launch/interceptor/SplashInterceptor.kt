/*
 * Plays a PAG splash animation from the theme directory and continues the launch chain when it
 * ends. intercept first starts four ConfigCenter fetches and checks. It proceeds at once if there
 * is no theme config, no theme directory, or no loadable file. Otherwise a full-size PAGView plays
 * the file, and SplashAnimationListener removes that view and calls proceed when the animation
 * ends.
 */
package launch.interceptor

import android.text.TextUtils
import android.view.ViewGroup
import app.debuglog.DebugLog
import app.launcher.LauncherInterceptor
import app.launcher.LauncherRequest
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import org.libpag.PAGFile
import org.libpag.PAGScaleMode
import org.libpag.PAGView
import java.io.File

class SplashInterceptor : LauncherInterceptor {
    
    private val tag = "SplashInterceptor"

    override fun intercept(
        request: LauncherRequest,
        interceptors: List<LauncherInterceptor>,
        index: Int
    ) {
        val container = request.container
        val themeConfig = ConfigCenter.themeConfig
        val themeConfigDir = ConfigCenter.themeConfigDir
        
        // These four calls run on every pass through this interceptor, whether or not the
        // animation is shown.
        ConfigCenter.prefetchSplashAd()
        ConfigCenter.checkConfigUpdate()
        ConfigCenter.prefetchDynamicConfig()
        ConfigCenter.requestHomeAd()
        
        if (themeConfig == null || TextUtils.isEmpty(themeConfigDir)) {
            proceed(request, interceptors, index)
            return
        }
        // For example, a themeConfigDir of "/data/theme" and a splash of "intro.pag" give
        // "/data/theme/image/intro.pag".
        val splashPath = themeConfigDir + File.separator + "image" + File.separator + themeConfig.animation.splash
        val splash = PAGFile.Load(splashPath)
        DebugLog.logger.logDebugTagged(tag, "splash文件路径:" + splash)
        // A null composition skips the animation and the chain continues at once.
        if (splash == null) {
            proceed(request, interceptors, index)
        } else {
            val pagView = PAGView(container.context)
            pagView.setScaleMode(PAGScaleMode.Zoom)
            val params = ViewGroup.LayoutParams(-1, -1)
            pagView.layoutParams = params
            pagView.setComposition(splash)
            container.addView(pagView, params)
            //动画回调
            pagView.addListener(SplashAnimationListener(container, pagView, this, request, interceptors, index))
            pagView.play()
        }
    }
    
    /**
     * Holds everything needed to resume the chain. Only onAnimationEnd acts, so a cancelled
     * animation never calls proceed.
     */
    private class SplashAnimationListener (
        private val group: ViewGroup,
        private val pagView: PAGView,
        private val interceptor: SplashInterceptor,
        private val request: LauncherRequest,
        private val interceptors: List<LauncherInterceptor>,
        private val index: Int
    ) : PAGView.PAGViewListener {
        
        override fun onAnimationUpdate(pagView: PAGView) {
        }
        
        override fun onAnimationRepeat(pagView: PAGView) {}
        
        override fun onAnimationStart(pagView: PAGView) {}
        
        override fun onAnimationCancel(pagView: PAGView) {}
        
        override fun onAnimationEnd(pagView: PAGView) {
            // Removes the view the listener was built with, then passes the same request, list and
            // index to the interceptor's proceed.
            group.removeView(this.pagView)
            interceptor.proceed(request, interceptors, index)
        }
    }


}
