/*
 * Turns callback-style network requests into DataRepository calls. Each asynchronous method packs
 * url, params and a request type into a Request, wraps the two lambdas in a ResultObserver inside
 * a ResponseSpec that also names the result class, and passes both to DataRepository.load on the
 * network source. fetchSync is the blocking counterpart that returns the body as a String.
 * checkVersion reads the appCheck API entry from ConfigCenter's main config and feeds it into
 * requestObject to obtain a VersionUpdateBean.
 */
package app.api

import app.common.CacheUtils
import app.common2.GsonUtil
import app.debuglog.DebugLog
import com.google.gson.JsonObject
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_architecture.model.Api
import com.zenbefen.android.lib_architecture.model.VersionUpdateBean
import app.report.DataRepository
import data.DataSource
import network.RequestType
import network.ResultObserver
import net.rentarex.ResponseSpec
import net.rentarex.Request
import org.json.JSONObject
import java.io.IOException

/**
 * Thin wrappers over DataRepository. The asynchronous calls run on DataSource.Network and forward
 * only onNext and onError to the caller.
 */
class ApiClient {
    companion object {
        fun requestString(
            url: String,
            method: String,
            params: Map<String, String>,
            onNext: (String) -> Unit,
            onError: (Throwable) -> Unit,
        ) {
            // The method name is upper-cased and matched against RequestType constant names, so
            // "get" and "GET" resolve alike. A name with no matching constant makes valueOf throw
            // IllegalArgumentException right here, before any request starts, so onError is not
            // called for it.
            DataRepository.load(
                Request(
                    key = url,
                    params = params.toMutableMap(),
                    type = RequestType.valueOf(method.uppercase())
                ),
                ResponseSpec(
                    observer = object : ResultObserver<String> {
                        override fun onNext(t: String) {
                            onNext.invoke(t)
                        }

                        override fun onSubscribe() {}
                        override fun onComplete() {}
                        override fun onError(e: Throwable) {
                            onError.invoke(e)
                        }
                    },
                    resultClazz = String::class.java
                ),
                DataSource.Network
            )
        }

        fun requestById(
            url: String,
            id: String,
            onNext: (JSONObject) -> Unit,
            onError: (Throwable) -> Unit,
        ) {

            // The id is sent as the only parameter. No type is passed to Request, so its default
            // applies, and the response is requested as a JSONObject.
            val params = mapOf("id" to id)
            DataRepository.load(
                Request(
                    key = url,
                    params = params.toMutableMap()
                ),
                ResponseSpec(
                    observer = object : ResultObserver<JSONObject> {
                        override fun onNext(t: JSONObject) {
                            onNext.invoke(t)
                        }

                        override fun onSubscribe() {}
                        override fun onComplete() {}
                        override fun onError(e: Throwable) {
                            onError.invoke(e)
                        }
                    },
                    resultClazz = JSONObject::class.java
                ),
                DataSource.Network
            )
        }

        /**
         * Generic form: clazz becomes resultClazz, and its type T carries through the observer to
         * onNext unchanged, which lets checkVersion receive a VersionUpdateBean. The method name
         * is resolved by RequestType.fromName rather than valueOf.
         */
        fun <T> requestObject(
            url: String,
            method: String,
            params: Map<String, String>,
            clazz: Class<T>,
            onNext: (T) -> Unit,
            onError: (Throwable) -> Unit,
        ) {
            DataRepository.load(
                Request(
                    key = url,
                    params = params.toMutableMap(),
                    type = RequestType.fromName(method)
                ),
                ResponseSpec(
                    observer = object : ResultObserver<T> {
                        override fun onNext(t: T) {
                            onNext.invoke(t)
                        }

                        override fun onSubscribe() {}
                        override fun onComplete() {}
                        override fun onError(e: Throwable) {
                            onError.invoke(e)
                        }
                    },
                    resultClazz = clazz
                ),
                DataSource.Network
            )
        }

        @Throws(IOException::class)
        fun fetchSync(
            url: String,
            method: String,
            params: Map<String, String>
        ): String? {
            return DataRepository.fetch(
                Request(
                    key = url,
                    params = params.toMutableMap(),
                    type = RequestType.fromName(method)
                ), clazz = String::class.java
            )
        }

        fun checkVersion(
            onNext: (VersionUpdateBean) -> Unit,
            onError: (Throwable) -> Unit,
        ) {
            // Yields null when mainJson, its api field or the appCheck entry is absent. In that
            // case, as when Api.api is null below, the method returns without calling either
            // callback.
            val appCheckAction = ConfigCenter.mainJson?.api?.let {
                GsonUtil.getObject<JsonObject>(it, "appCheck")
            }
            if (appCheckAction != null) {
                val action = GsonUtil.fromJsonElement(appCheckAction, Api::class.java).api
                if (action != null) {
                    // The URL comes from joinUrl on the configured host and path, the method falls
                    // back to GET when the config omits it, and no parameters are sent. Failures
                    // are forwarded first and logged afterwards.
                    requestObject(
                        url = CacheUtils.joinUrl(action.host, action.path),
                        method = action.method ?: "GET",
                        params = emptyMap(),
                        clazz = VersionUpdateBean::class.java,
                        onNext = {
                            onNext.invoke(it)
                        },
                        onError = {
                            onError.invoke(it)
                            DebugLog.log("ConfigCenter", "check version failed !!! " + it.message)
                        },
                    )
                }
            }
        }
    }
}
