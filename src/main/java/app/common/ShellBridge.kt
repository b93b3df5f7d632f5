/*
 * Routes remote config calls through the current ApiConfigProvider. getAll wraps the caller's
 * callback so each valid JSON response is forwarded and its "total" field is then reported through
 * ReporterProvider. When either provider is absent, the call does nothing.
 */
package app.common

import app.common2.GsonUtil
import app.service.ReporterProvider
import com.zenbefen.android.lib_architecture.framework.ApiConfigProvider

class ShellBridge {

    companion object {
        fun registerCallback(callback: ((String) -> Unit)? = null) {
            ApiConfigProvider.current()
                ?.fetchRemote(callback)
        }

        fun getAll(callback: ((String) -> Unit)? = null) {
            // The wrapper takes String?, so it fits the (String) -> Unit parameter.
            registerCallback(TotalCountCallback(callback))
        }

        fun update(
            params: Map<*, *>,
            callback: ((String) -> Unit)?
        ) {
            ApiConfigProvider.current()
                ?.requestConfig(
                    params,
                    callback,
                )
        }

        fun reportCount(num: Int) {
            ReporterProvider.current()?.report(num)
        }
        private class TotalCountCallback(
            private val callback: ((String) -> Unit)? = null
        ) : (String?) -> Unit {
            /**
             * Null or non-JSON responses are dropped: the caller's callback is not invoked and no
             * count is reported.
             */
            override fun invoke(response: String?) {
                if (response != null && GsonUtil.isValidJson(response)) {
                    callback?.invoke(response)

                    //拿到次数后上报
                    val number =
                        ValueConverter.getInt(
                            GsonUtil.getStringFromJson(
                                response,
                                "total"
                            )
                        )
                    // Reporting runs after the caller's callback, so an exception thrown there
                    // skips the report.
                    reportCount(number)
                }
            }
        }
    }


}
