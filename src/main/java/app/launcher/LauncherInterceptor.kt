/*
 * Defines one step of the startup chain. Each intercept call receives the request, the shared list
 * and its own index. It passes control on by calling proceed, which runs the interceptor at the
 * next lower index. Index 0 ends the chain.
 */
package app.launcher

/**
 * 启动链的核心接口
 *
 * 启动链拦截器用于实现全局初始化流程的链式调用
 */
interface LauncherInterceptor {
    /**
     * 拦截器的处理方法
     *
     * @param request           启动请求信息
     * @param interceptors      拦截器列表
     * @param currentIndex      当前拦截器在列表中的索引
     */
    fun intercept(
        request: LauncherRequest,
        interceptors: List<LauncherInterceptor>,
        currentIndex: Int
    )

    /** Runs the interceptor below this one in the list. */
    fun proceed(request: LauncherRequest, interceptors: List<LauncherInterceptor>, currentIndex: Int) =
        InterceptorHelper.proceed(this, request, interceptors, currentIndex)

    object InterceptorHelper {
        // 调用列表中前一个索引的拦截器，索引为 0 时链结束
        @JvmStatic
        fun proceed(
            currentInterceptor: LauncherInterceptor,
            request: LauncherRequest,
            interceptors: List<LauncherInterceptor>,
            currentIndex: Int
        ) {
            // Example: from index 2 it calls the interceptor at 1. From index 0 nothing is called.
            if (currentIndex > 0) {
                val nextIndex = currentIndex - 1
                val nextInterceptor = interceptors[nextIndex]
                nextInterceptor.intercept(
                    request = request,
                    interceptors = interceptors,
                    currentIndex = nextIndex
                )
            }
        }
    }
}
