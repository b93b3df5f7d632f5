/*
 * Sends HTTP requests through one shared Retrofit/OkHttp client and delivers results to each
 * request's ResponseSpec observer via RxJava. request stamps an xy_req_id parameter and then picks
 * a path by RequestType. Each path calls a RetrofitApi method, subscribes on request.subscriberOn
 * and observes on request.observerOn. It then maps the ResponseBody through response.mapper (for
 * downloads, writes it to a file) and subscribes a small observer that relays every event to
 * response.observer. executeSync is a blocking GET that parses JSON into a class. Client and api
 * are built once, in the object's init block.
 */
package net.dorrenex

import app.common2.GsonUtil
import app.common2.SafeTypeAdapterFactory
import app.debuglog.DebugLog
import app.report.DataRepository
import com.google.gson.GsonBuilder
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import net.interceptor.RequestInterceptor
import net.rentarex.ResponseSpec
import net.rentarex.Request
import network.RequestType
import network.ResultObserver
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

object RequestClient {
    /**
     * All three timeouts are in milliseconds: 50 * 1000 = 50000 ms, so 50 seconds each.
     */
    private const val connectTimeout: Long = 50 * 1000L  //连接超时时间
    private const val readTimeout: Long = 50 * 1000L     //读取超时时间
    private const val writeTimeout: Long = 50 * 1000L    //写入超时时间

    private lateinit var httpClient: OkHttpClient
    private lateinit var api: RetrofitApi

    /**
     * Runs on first access to RequestClient, so both lateinit fields are set before any method can
     * use them.
     */
    init {
        httpClient = OkHttpClient.Builder().addInterceptor(RequestInterceptor())
            .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
            .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
            .build()

        // Retrofit asks converters in the order added, so the scalars converter handles String and
        // primitive values before Gson; the Gson instance uses SafeTypeAdapterFactory and leaves
        // HTML characters unescaped.
        api = Retrofit.Builder().client(httpClient).baseUrl("http://service.example")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerTypeAdapterFactory(SafeTypeAdapterFactory()).disableHtmlEscaping().create())).build()
            .create(RetrofitApi::class.java)
    }

    fun <R> request(request: Request, response: ResponseSpec<R>) {
            // Overwrites any xy_req_id already in params with epoch milliseconds, then
            // DataRepository.idSuffix(), then "0"; e.g. 1700000000000 with suffix "ab" gives
            // "1700000000000ab0".
            request.params["xy_req_id"] = System.currentTimeMillis().toString() + DataRepository.idSuffix() + "0"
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

    private fun <T> get(request: Request, response: ResponseSpec<T>) {
        // map follows observeOn, so the body is read and mapped on the observerOn scheduler, not
        // on subscriberOn; the same order holds on the POST, JSON, multipart and DELETE paths.
        api.get("token", request.key, request.params).subscribeOn(request.subscriberOn).observeOn(request.observerOn).map { responseBody: ResponseBody ->
            parseGetResponse(response, request, responseBody)
        }.subscribe(GetObserver(response))
    }

    private fun <T> post(request: Request, response: ResponseSpec<T>) {
        api.post(
            "token", request.key, request.params
        ).subscribeOn(request.subscriberOn).observeOn(request.observerOn).map { responseBody: ResponseBody ->
            convertPostResponse(response, responseBody)
        }.subscribe(PostObserver(response))
    }


    private fun <T> postJson(request: Request, response: ResponseSpec<T>) {
        // putAll copies params, including xy_req_id, into bodyParams, replacing same-named keys,
        // and the merged map is sent as one JSON object.
        request.bodyParams.putAll(request.params)
        val body = GsonUtil.toJson(request.bodyParams).toRequestBody("application/json".toMediaType())

        // With no header params the fixed "token" variant is called; with any header, the header
        // map is sent in its place.
        val observable =
            if (request.headerParams.isEmpty()) api.postJson("token", request.key, body)
            else api.postJsonWithHeaders(request.headerParams, request.key, body)
        observable.subscribeOn(request.subscriberOn)
            .observeOn(request.observerOn)
            .map { responseBody: ResponseBody ->
                convertPostJsonResponse(response, responseBody)
            }
            .subscribe(PostJsonObserver(response))
    }

    /**
     * Reads the whole body as a String, which consumes it, and returns what the mapper returns;
     * under RxJava 2 a null from the mapper becomes a NullPointerException sent to onError rather
     * than an onNext.
     */
    private fun convertPostJsonResponse(response: ResponseSpec<*>, responseBody: ResponseBody): Any? {
            return response.mapper.apply(responseBody.string())
    }


    private fun <T> postMultipart(request: Request, response: ResponseSpec<T>) {
        // With no parts, the same params and headers go out as a plain post.
        val observable =
            if (request.parts.isNotEmpty()) api.postMultipart(request.headerParams, request.key, request.params, request.parts)
            else api.postWithHeaders(request.headerParams, request.key, request.params)
        observable.subscribeOn(request.subscriberOn).observeOn(request.observerOn).map { responseBody: ResponseBody ->
            convertMultipartResponse(response, responseBody)
        }.subscribe(MultipartObserver(response))
    }

    private fun convertMultipartResponse(response: ResponseSpec<*>, responseBody: ResponseBody): Any? {
            return response.mapper.apply(responseBody.string())
    }

    fun <T> delete(request: Request, response: ResponseSpec<T>) {
        val observable = api.delete(
            "token", request.key, request.params
        )
        observable.subscribeOn(request.subscriberOn).observeOn(request.observerOn).map { responseBody: ResponseBody ->
            convertDeleteResponse(response, responseBody)
        }.subscribe(DeleteObserver(response))
    }
    private fun convertDeleteResponse(response: ResponseSpec<*>, responseBody: ResponseBody): Any? {
            return response.mapper.apply(responseBody.string())
    }

    private fun parseGetResponse(response: ResponseSpec<*>, request: Request, responseBody: ResponseBody): Any? {
        var realBody: Any = responseBody
        // With returnSource the mapper gets the raw ResponseBody unread; otherwise it gets the body text.
        if (!request.returnSource) {
            realBody = responseBody.string()
            // A body that is a JSON string holding [] (four characters counting the quotes)
            // becomes a bare empty array, so a list target parses to an empty list instead of
            // failing on a string.
            if (realBody == "\"[]\"") {
                realBody = "[]" //替换成空数组，兼容gson和moshi解析
            }
        }
            return response.mapper.apply(realBody)
    }


    private fun convertPostResponse(response: ResponseSpec<out Any?>, responseBody: ResponseBody): Any? {
          return response.mapper.apply(responseBody.string())
    }

    fun <T> executeSync(request: Request, clazz: Class<T>): T {
        // Any exception from blockingFirst() is logged and the body then becomes "{}", so a failure yields
        // GsonUtil.fromJson of an empty object instead of a throw.
        val observable = api.get("token", request.key, request.params)
        var responseBody: ResponseBody? = null
        try {
            // RxJava2CallAdapterFactory.create() runs the call on the subscribing thread and no
            // subscribeOn is set, so the request blocks the caller; Android forbids this on the
            // main thread.
            responseBody = observable.blockingFirst()
        } catch (e: Exception) {
            DebugLog.error(e)
        }
        var json = responseBody?.string() ?: "{}"
        if (json == "\"[]\"") {
            json = "[]" //替换成空数组，兼容gson和moshi解析
        }
            return GsonUtil.fromJson<T>(json, clazz)
    }

    private fun <T> download(request: Request, response: ResponseSpec<T>) {
        val observable = api.download(request.key)
        // Shared between the file writer and DownloadObserver: the writer stores its latest
        // progress subscription here, and onComplete disposes it.
        val disposableRef = Ref.ObjectRef<Disposable?>()
        // observeOn gets subscriberOn before the file write and observerOn after it, so the write and the
        // callbacks are given separate schedulers.
        observable.subscribeOn(request.subscriberOn).observeOn(request.subscriberOn).map { responseBody: ResponseBody ->
            writeResponseToFile(response, disposableRef, responseBody)
        }.observeOn(request.observerOn).subscribe(DownloadObserver(response, disposableRef))
    }



    /**
     * Creates the directory if needed, copies the body in 1024-byte chunks, and posts progress to
     * the main thread whenever the whole percentage rises.
     */
    private fun writeResponseToFile( response: ResponseSpec<*>, disposableRef: Ref.ObjectRef<Disposable?>, responseBody: ResponseBody): File {
        // contentLength is -1 when unknown; then the totalBytes > 0 check fails and no progress is
        // published, though the file is still written.
        val totalBytes = responseBody.contentLength()
        val saveDir = File(response.savePath)
        if (!saveDir.exists()) {
            saveDir.mkdirs()
        }
        val saveFile = File(saveDir, response.saveName)
        val inputStream = responseBody.byteStream()

        // use closes both streams even if a read or write throws; that exception then reaches
        // DownloadObserver.onError.
        inputStream.use { input ->
            FileOutputStream(saveFile).use { output ->
                val buffer = ByteArray(1024)
                var bytesRead: Int
                var totalRead: Long = 0
                var lastPublishedProgress = -1

                while ((input.read(buffer).also { bytesRead = it }) != -1) {
                    output.write(buffer, 0, bytesRead)
                    totalRead += bytesRead

                    if (totalBytes > 0) {
                        // Multiplying first keeps integer division from truncating to 0: 524288
                        // read of 2097152 gives 100 * 524288 / 2097152 = 25.
                        val progress = (100 * totalRead / totalBytes).toInt()
                        // Publishes once per new percentage; a jump from 3 to 7 in one chunk
                        // publishes 7 only.
                        if (progress >= lastPublishedProgress + 1) {
                            DebugLog.info("计算下载进度 (百分比) = $progress")
                            // Overwritten on each publish, so the holder keeps only the
                            // subscription for the latest percentage.
                            disposableRef.element = Observable.just(progress).observeOn(AndroidSchedulers.mainThread()).subscribe {
                                publishProgress(response, it)
                            }
                            lastPublishedProgress = progress
                        }
                    }
                }
                return saveFile
            }
        }
    }

    private fun publishProgress( response: ResponseSpec<*>, progress: Int) {
        response.observer.onProgress(progress)
    }


    /**
     * The Delete, PostJson, Multipart, Post and Get observers are identical relays: each Rx
     * callback goes to response.observer, and onNext casts it to ResultObserver<Any> so the
     * mapper's untyped result can be passed through.
     */
    class DeleteObserver
    internal constructor(private val response: ResponseSpec<*>) : Observer<Any?> {
        override fun onSubscribe(d: Disposable) {
            response.observer.onSubscribe()
        }

        override fun onNext(t: Any) {
            (response.observer as ResultObserver<Any>).onNext(t)
        }

        override fun onError(e: Throwable) {
            response.observer.onError(e)
        }

        override fun onComplete() {
            response.observer.onComplete()
        }
    }

    class PostJsonObserver
    internal constructor(private val response: ResponseSpec<*>) : Observer<Any?> {
        override fun onSubscribe(d: Disposable) {
            response.observer.onSubscribe()
        }

        override fun onNext(t: Any) {
            (response.observer as ResultObserver<Any>).onNext(t)
        }

        override fun onError(e: Throwable) {
            response.observer.onError(e)
        }

        override fun onComplete() {
            response.observer.onComplete()
        }
    }

    class MultipartObserver
    internal constructor(private val response: ResponseSpec<*>) : Observer<Any?> {
        override fun onSubscribe(d: Disposable) {
            response.observer.onSubscribe()
        }

        override fun onNext(t: Any) {
            (response.observer as ResultObserver<Any>).onNext(t)
        }

        override fun onError(e: Throwable) {
            response.observer.onError(e)
        }

        override fun onComplete() {
            response.observer.onComplete()
        }
    }

    class PostObserver
    internal constructor(private val response: ResponseSpec<*>) : Observer<Any?> {

        override fun onSubscribe(d: Disposable) {
            response.observer.onSubscribe()
        }

        override fun onNext(t: Any) {
            (response.observer as ResultObserver<Any>).onNext(t)
        }

        override fun onError(e: Throwable) {
            response.observer.onError(e)
        }

        override fun onComplete() {
            response.observer.onComplete()
        }
    }

    class GetObserver
    internal constructor(private val response: ResponseSpec<*>) : Observer<Any?> {
        override fun onSubscribe(d: Disposable) {
            response.observer.onSubscribe()
        }

        override fun onNext(t: Any) {
            (response.observer as ResultObserver<Any>).onNext(t)
        }

        override fun onError(e: Throwable) {
            response.observer.onError(e)
        }

        override fun onComplete() {
            response.observer.onComplete()
        }
    }

    /**
     * Relays like the other observers, with the saved File as the onNext value, and on completion
     * also disposes the last progress subscription.
     */
    internal class DownloadObserver(private val response: ResponseSpec<*>, private val disposableRef: Ref.ObjectRef<Disposable?>) : Observer<File> {
        override fun onNext(t: File) {
            (response.observer as ResultObserver<Any>).onNext(t)
        }

        override fun onSubscribe(d: Disposable) {
            response.observer.onSubscribe()
        }

        override fun onError(e: Throwable) {
            response.observer.onError(e)
        }

        override fun onComplete() {
            response.observer.onComplete()
            // Disposing cancels a progress update that is still waiting to be delivered on the
            // main thread.
            disposableRef.element?.dispose()
        }
    }
}
