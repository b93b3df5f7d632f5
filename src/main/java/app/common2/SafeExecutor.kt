package app.common2

import app.debuglog.DebugLog

/**
 * SafeExecutor
 *
 * 说明：
 * 1. 此工具类用于包裹指定的代码块，并将可能抛出异常的地方统一捕获。
 * 2. 通过设置 [ErrorHandler]，可将异常灵活交给 crash 处理或其他处理逻辑。
 * 3. 适合用于需要防止崩溃并做集中异常处理的场景。
 */
class SafeExecutor {

    /**
     * ErrorHandler
     *
     * 定义统一的异常处理入口，允许外部模块自行实现 [onError] 回调。
     */
    interface ErrorHandler {
        fun onError(e: Throwable)
    }

    companion object {
        /**
         * A single process-wide handler. When it is null, errors are printed and logged instead.
         */
        private var errorHandler: ErrorHandler? = null

        /**
         * 获取当前错误处理器
         */
        fun getErrorHandler(): ErrorHandler? = errorHandler

        /**
         * 设置自定义错误处理器
         */
        fun setErrorHandler(handler: ErrorHandler?) {
            errorHandler = handler
        }

        fun handleError(e: Throwable) {
            // When a handler is set, the exception goes only to it, and the stack trace and log
            // are skipped.
            getErrorHandler()?.onError(e) ?: run {
                e.printStackTrace()
                DebugLog.logger.error("SafeExecuteUtil",e)
            }

        }

        /**
         * safeExecute
         *
         * @param runnable: ()->Unit 需要执行的代码块
         *
         * 使用示例：
         *
         * ```
         * SafeExecutor.safeExecute {
         *     val a = 4 / 2
         *     // 其他逻辑
         * }
         * ```
         *
         * 说明：
         * - 执行 runnable 时若发生异常，会被捕获，并移交 [errorHandler] 进行统一处理。
         * - 避免异常导致程序崩溃，实现安全执行。
         */
        fun execute(runnable: (() -> Unit)?) = safeExecute(runnable)

        fun safeExecute(runnable: (() -> Unit)?) {
            try {
                runnable?.invoke()
            } catch (e: Exception) {
                handleError(e)
            }
        }
    }
}
