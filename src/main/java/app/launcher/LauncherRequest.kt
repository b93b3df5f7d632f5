package app.launcher

import android.view.ViewGroup
import androidx.core.splashscreen.SplashScreenViewProvider

/**
 * 启动请求封装类，用于在拦截器链中传递启动相关信息
 *
 * @param splashScreenViewProvider    启动闪屏视图提供者
 */
data class LauncherRequest(
    val container: ViewGroup,
    val splashScreenViewProvider: SplashScreenViewProvider? = null
)
