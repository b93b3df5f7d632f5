/*
 * Shows a static splash layout and then continues the launch chain after a delay. intercept only
 * posts addSplashView to the container. That method inflates the layout, adds it at full size and
 * schedules proceed through DelayedAction, with 400 passed as the delay.
 */
package launch.interceptor

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.common.DelayedAction
import app.launcher.LauncherInterceptor
import app.launcher.LauncherRequest
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_architecture.databinding.HomeAdapteLowVersionSplashBinding

/**
 * 先展示启动页 XML 布局,400 毫秒后继续执行后续拦截器
 */
class LowVersionSplashInterceptor:LauncherInterceptor {
    override fun intercept(request: LauncherRequest, interceptors: List<LauncherInterceptor>, index: Int) {
        val container = request.container
        val context = container.context
        container.post { addSplashView(context, container, request, interceptors, index) }
    }
    
    private fun addSplashView(
        context: Context,
        container: ViewGroup,
        request: LauncherRequest,
        interceptors: List<LauncherInterceptor>,
        index: Int
    ) {
        // No parent is given when inflating; the root takes its size from the MATCH_PARENT params
        // passed to addView.
        val customSplashBinding =
            DataBindingUtil.inflate<HomeAdapteLowVersionSplashBinding>(
                LayoutInflater.from(context), R.layout.home_adapte_low_version_splash,
                null, false
            )
        container.addView(customSplashBinding.root, ViewGroup.LayoutParams(-1, -1))
        // The splash view is not removed here. proceed is posted back to the container, so it runs
        // from the container's message queue.
        DelayedAction().scheduleAction({
            container.post { proceed(request, interceptors, index) }
        }, 400)
    }
}
