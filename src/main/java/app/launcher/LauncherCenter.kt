/*
 * Runs a chain of startup interceptors and reports through LiveData when the chain has finished.
 * Interceptors are appended, and startChain begins at the one added last. Each one hands control
 * to the one below it, so they run in reverse order of addition. FinishInterceptor sits at index 0
 * after init or clearInterceptors, so it runs last. It removes the splash screen and sets the flag
 * exposed by observeFlowFinished.
 */
package app.launcher

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.debuglog.DebugLog

/**
 * 启动链管理器
 */
object LauncherCenter {
    private val interceptors = mutableListOf<LauncherInterceptor>()

    // 创建 LiveData 记录是否结束
    private val _flowFinished = MutableLiveData<Boolean>(false)

    init {
        addFinishInterceptor()
    }

    fun addInterceptor(interceptor: LauncherInterceptor) {
        interceptors.add(interceptor)
        DebugLog.logW(
            "LauncherCenter",
            "添加启动拦截器:" + interceptor::class.java + ", 对象为: " + interceptor.toString()
        )
        interceptors.forEach { item ->
            DebugLog.logW(
                "LauncherCenter",
                "当前拦截器列表:" + item::class.java + ", 对象为: " + item.toString()
            )
        }
    }

    fun clearInterceptors() {
        interceptors.clear()
        addFinishInterceptor()
        // A new chain has not finished yet.
        _flowFinished.value = false
    }

    fun startChain(request: LauncherRequest) {
        DebugLog.logW("LauncherCenter", "process: " + interceptors.size)
        val list = interceptors.toList()
        // Example: with the finish interceptor, then A, then B, the size is 3, so B runs at index
        // 2, then A at 1, then finish at 0. This only happens if each one calls proceed. The chain
        // walks a snapshot, so interceptors added while it runs are not seen.
        interceptors[interceptors.size - 1].intercept(request, list, interceptors.size - 1)
        // Drops only the interceptor this chain started from, never the finish interceptor. The
        // rest stay for the next call.
        if (interceptors.size > 1) interceptors.remove(interceptors[interceptors.size - 1])
    }

    private fun addFinishInterceptor() {
        interceptors.add(FinishInterceptor())
    }

    // 观察启动流程是否结束
    fun observeFlowFinished(lifecycleOwner: LifecycleOwner, observer: Observer<Boolean>) {
        _flowFinished.observe(lifecycleOwner, observer)
    }

    /**
     * 结束启动的拦截器
     */
    private class FinishInterceptor : LauncherInterceptor {
        override fun intercept(
            request: LauncherRequest,
            interceptors: List<LauncherInterceptor>,
            index: Int
        ) {
            // At index 0 its proceed call does nothing, so the flag is set right after the splash
            // is removed. LiveData requires that value be set on the main thread.
            DebugLog.logW("LauncherCenter", "结束启动流程")
            // 结束启动
            request.splashScreenViewProvider?.let {
                it.remove()
            }
            // 执行下一个拦截器
            LauncherInterceptor.InterceptorHelper.proceed(
                this@FinishInterceptor,
                request,
                interceptors,
                index
            )

            // 更新 LiveData
            _flowFinished.value = true
        }
    }
}
