package net.dorrenex

import app.common2.GsonUtil
import app.common2.SafeTypeAdapterFactory
import app.debuglog.DebugLog
import jm.u_2
import km.h_2
import lh.b_2
import lm.a_2
import mh.f_2
import mh.j_2
import mm.k_2
import nh.c_2
import net.common.EventReporter
import net.common.RequestType
import net.interceptor.RequestInterceptor
import net.rentarex.DownloadTask
import net.rentarex.Request
import pl.c0_2
import pl.e0_2
import pl.x_2
import pl.z_2
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

object RequestClient {
    private const val connectTimeout: Long = 50 * 1000L  //连接超时时间
    private const val readTimeout: Long = 50 * 1000L     //读取超时时间
    private const val writeTimeout: Long = 50 * 1000L    //写入超时时间

    private lateinit var httpClient: z_2
    private lateinit var api: RetrofitApi

    /**
     * Runs once, on first use of RequestClient. Every request shares this client, its
     * RequestInterceptor and the fixed base URL.
     */
    init {
        httpClient = z_2.a_2().a(RequestInterceptor())
            .d(connectTimeout, TimeUnit.SECONDS)
            .K(readTimeout, TimeUnit.SECONDS)
            .S(writeTimeout, TimeUnit.SECONDS)
            .c()

        api = u_2.b_2().g(httpClient).c("http://service.example")
            .a(h_2.d()).b(k_2.a())
            .b(a_2.a(v8.f_2().d(SafeTypeAdapterFactory()).f().b())).e()
            .b(RetrofitApi::class.java)
    }

    fun <R> request(request: Request, response: DownloadTask<R>) {
            // Writes into the caller's params map and overwrites any earlier xy_req_id. For
            // example, millis 1000 and suffix s give "1000" + s + "0". executeSync skips this
            // step.
            request.params["xy_req_id"] = System.currentTimeMillis().toString() + EventReporter.idSuffix() + "0"
        when (request.type) {
            RequestType.GET -> {
                get(request, response)
            }

            RequestType.POST -> {
                post(request, response)
            }

            RequestType.POST_JSON -> {
                postJson(request, response)
            }

            RequestType.DOWNLOAD -> {
                download(request, response)
            }

            RequestType.POST_MULTIPART -> {
                postMultipart(request, response)
            }

            RequestType.DELETE -> {
                delete(request, response)
            }
        }
    }

    private fun <T> get(request: Request, response: DownloadTask<T>) {
        api.get("token", request.key, request.params).o(request.subscriberOn).h(request.observerOn).g { responseBody: e0_2 ->
            parseGetResponse(response, request, responseBody)
        }.a(GetObserver(response))
    }

    private fun <T> post(request: Request, response: DownloadTask<T>) {
        api.post(
            "token", request.key, request.params
        ).o(request.subscriberOn).h(request.observerOn).g { responseBody: e0_2 ->
            convertPostResponse(response, responseBody)
        }.a(PostObserver(response))
    }


    private fun <T> postJson(request: Request, response: DownloadTask<T>) {
        // Merges params into bodyParams in place, so params win on a key clash, including
        // xy_req_id.
        request.bodyParams.putAll(request.params)
        val jsonAny: MutableMap<String, Any?> = request.bodyParams
        val body = c0_2.Companion.b(GsonUtil.toJson(jsonAny), x_2.e.b("application/json"))

        // With empty headerParams the call takes the literal "token"; otherwise headerParams go in
        // its place.
        val observable =
            if (request.headerParams.isEmpty()) api.postJson("token", request.key, body)
            else api.postJsonWithHeaders(request.headerParams, request.key, body)
        observable.o(request.subscriberOn)
            .h(request.observerOn)
            .g { responseBody: e0_2 ->
                convertPostJsonResponse(response, responseBody)
            }
            .a(PostJsonObserver(response))
    }

    private fun convertPostJsonResponse(response: DownloadTask<*>, responseBody: e0_2): Any? {
            return response.mapper.apply(responseBody.u())
    }


    private fun <T> postMultipart(request: Request, response: DownloadTask<T>) {
        // With no parts this falls back to a plain post with the same headers and params.
        val observable =
            if (request.parts.isNotEmpty()) api.postMultipart(request.headerParams, request.key, request.params, request.parts)
            else api.postWithHeaders(request.headerParams, request.key, request.params)
        observable.o(request.subscriberOn).h(request.observerOn).g { responseBody: e0_2 ->
            convertMultipartResponse(response, responseBody)
        }.a(MultipartObserver(response))
    }

    private fun convertMultipartResponse(response: DownloadTask<*>, responseBody: e0_2): Any? {
            return response.mapper.apply(responseBody.u())
    }

    fun <T> delete(request: Request, response: DownloadTask<T>) {
        val observable = api.delete(
            "token", request.key, request.params
        )
        observable.o(request.subscriberOn).h(request.observerOn).g { responseBody: e0_2 ->
            convertDeleteResponse(response, responseBody)
        }.a(DeleteObserver(response))
    }
    private fun convertDeleteResponse(response: DownloadTask<*>, responseBody: e0_2): Any? {
            return response.mapper.apply(responseBody.u())
    }

    private fun parseGetResponse(response: DownloadTask<*>, request: Request, responseBody: e0_2): Any? {
        var realBody: Any? = responseBody
        // With returnSource the mapper gets the raw e0_2 unread; otherwise it gets the body text.
        if (!request.returnSource) {
            realBody = responseBody.u()
            // A body that is the JSON string "\"[]\"" is turned into the bare array "[]".
            if (realBody == "\"[]\"") {
                realBody = "[]" //替换成空数组，兼容gson和moshi解析
            }
        }
            return response.mapper.apply(realBody)
    }


    private fun convertPostResponse(response: DownloadTask<out Any?>, responseBody: e0_2): Any? {
          return response.mapper.apply(responseBody.u())
    }

    fun <T> executeSync(request: Request, clazz: Class<T>): T {
        // Any exception from b() is logged and the body then becomes "{}", so a failure yields
        // GsonUtil.fromJson of an empty object instead of a throw.
        val observable = api.get("token", request.key, request.params)
        var responseBody: e0_2? = null
        try {
            responseBody = observable.b()
        } catch (e: Exception) {
            DebugLog.error(e)
        }
        var json = responseBody?.u() ?: "{}"
        if (json == "\"[]\"") {
            json = "[]" //替换成空数组，兼容gson和moshi解析
        }
            return GsonUtil.fromJson<T>(json, clazz)
    }

    private fun <T> download(request: Request, response: DownloadTask<T>) {
        val observable = api.download(request.key)
        // Holds only the latest progress subscription; each new publish overwrites the previous
        // one.
        val disposableRef = Ref.ObjectRef<c_2?>()
        // h gets subscriberOn before the file write and observerOn after it, so the write and the
        // callbacks are given separate schedulers.
        observable.o(request.subscriberOn).h(request.subscriberOn).g { responseBody: e0_2 ->
            writeResponseToFile(response, disposableRef, responseBody)
        }.h(request.observerOn).a(DownloadObserver(response, disposableRef))
    }



    private fun writeResponseToFile( response: DownloadTask<*>, disposableRef: Ref.ObjectRef<c_2?>, responseBody: e0_2): File {
        // A totalBytes of zero or less skips progress, and the file is still written.
        val totalBytes = responseBody.m()
        val saveDir = File(response.savePath)
        if (!saveDir.exists()) {
            saveDir.mkdirs()
        }
        // FileOutputStream truncates an existing file with this name.
        val saveName = File(saveDir, response.saveName)
        val inputStream = responseBody.a()

        inputStream.use { input ->
            FileOutputStream(saveName).use { output ->
                val buffer = ByteArray(1024)
                var bytesRead: Int
                var totalRead: Long = 0
                var lastPublishedProgress = -1

                while ((input.read(buffer).also { bytesRead = it }) != -1) {
                    output.write(buffer, 0, bytesRead)
                    totalRead += bytesRead

                    if (totalBytes > 0) {
                        // Long arithmetic avoids overflow on large files; 5120 of 10240 bytes
                        // gives 50.
                        val progress = (100 * totalRead / totalBytes).toInt()
                        // Publishes only when the percentage rises, so there are at most 101
                        // reports (0 to 100) whatever the file size.
                        if (progress >= lastPublishedProgress + 1) {
                            DebugLog.info("计算下载进度 (百分比) = $progress")
                            disposableRef.element = f_2.f(progress).h(b_2.e()).l{
                                publishProgress(response, it)
                            }
                            lastPublishedProgress = progress
                        }
                    }
                }
                // Returning inside both use blocks closes the output and input streams first.
                return saveName
            }
        }
    }

    private fun publishProgress( response: DownloadTask<*>, progress: Int) {
        val observer = response.observer
        observer.onProgress(progress)
    }


    class DeleteObserver
    /**
     * Forwards every event unchanged. The disposable d is not kept.
     */
    internal constructor(private val response: DownloadTask<*>) : j_2<Any> {
        override fun c(d: c_2) {
            response.observer.onSubscribe()
        }

        override fun onNext(t: Any) {
            response.observer.onNext(t)
        }

        override fun onError(e: Throwable) {
            response.observer.onError(e)
        }

        override fun onComplete() {
            response.observer.onComplete()
        }
    }

    class PostJsonObserver
    internal constructor(private val response: DownloadTask<*>) : j_2<Any> {
        override fun c(d: c_2) {
            response.observer.onSubscribe()
        }

        override fun onNext(t: Any) {
            response.observer.onNext(t)
        }

        override fun onError(e: Throwable) {
            response.observer.onError(e)
        }

        override fun onComplete() {
            response.observer.onComplete()
        }
    }

    class MultipartObserver
    internal constructor(private val response: DownloadTask<*>) : j_2<Any> {
        override fun c(d: c_2) {
            response.observer.onSubscribe()
        }

        override fun onNext(t: Any) {
            response.observer.onNext(t)
        }

        override fun onError(e: Throwable) {
            response.observer.onError(e)
        }

        override fun onComplete() {
            response.observer.onComplete()
        }
    }

    class PostObserver
    internal constructor(private val response: DownloadTask<*>) : j_2<Any> {

        override fun c(d: c_2) {
            response.observer.onSubscribe()
        }

        override fun onNext(t: Any) {
            response.observer.onNext(t)
        }

        override fun onError(e: Throwable) {
            response.observer.onError(e)
        }

        override fun onComplete() {
            response.observer.onComplete()
        }
    }

    class GetObserver
    internal constructor(private val response: DownloadTask<*>) : j_2<Any> {
        override fun c(d: c_2) {
            response.observer.onSubscribe()
        }

        override fun onNext(t: Any) {
            response.observer.onNext(t)
        }

        override fun onError(e: Throwable) {
            response.observer.onError(e)
        }

        override fun onComplete() {
            response.observer.onComplete()
        }
    }

    /**
     * Same forwarding as the other observers, plus cleanup of the last progress subscription.
     */
    internal class DownloadObserver(private val response: DownloadTask<*>, private val disposableRef: Ref.ObjectRef<c_2?>) : j_2<File> {
        override fun onNext(t: File) {
            response.observer.onNext(t)
        }

        override fun c(d: c_2) {
            response.observer.onSubscribe()
        }

        override fun onError(e: Throwable) {
            response.observer.onError(e)
        }

        override fun onComplete() {
            response.observer.onComplete()
            // Runs after the caller is notified, and only on completion; onError leaves the
            // subscription in place.
            disposableRef.element?.dispose()
        }
    }
}
