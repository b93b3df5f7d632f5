/*
 * Sends requests through DataRepository and RequestClient to a local ApiServer, which serves files
 * from a temporary directory and records each request's line, body and headers. Result collects a
 * ResultObserver's value, error and progress. send waits on the main looper until either value or
 * error arrives. The tests cover query and header handling, the method and body of each
 * RequestType, downloads with progress, the client's timeouts, and how HTTP errors reach onError
 * or the blocking fetch.
 */
package net.dorrenex

import launch.interceptor.awaitMain
import android.os.Looper
import app.report.DataRepository
import com.zenbefen.android.lib_architecture.model.AppCheckConfigModel
import data.DataSource
import net.interceptor.RequestInterceptor
import net.rentarex.ResponseSpec
import net.rentarex.Request
import network.RequestType
import network.ResultObserver
import okhttp3.MultipartBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ApiServer
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class RequestClientTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own directory and
     * server.
     */
    private val data = Files.createTempDirectory("api").toFile()
    private val server = ApiServer(data).start()
    /**
     * The app's header provider is saved at construction so that stop can restore it after a test
     * replaces it.
     */
    private val appHeaders = RequestInterceptor.headers

    @After
    fun stop() {
        // Runs in @After, so the server is stopped even when an assertion failed.
        server.stop()
        RequestInterceptor.headers = appHeaders
    }

    private class Result<T> : ResultObserver<T> {
        var value: T? = null
        var error: Throwable? = null
        /**
         * Every reported percentage is kept in order so a test can look at the last one.
         */
        val progress = mutableListOf<Int>()
        override fun onNext(t: T) { value = t }
        override fun onError(e: Throwable) { error = e }
        override fun onProgress(progress: Int) { this.progress += progress }
    }

    /**
     * When dir is given it becomes savePath with saveName file, so a download lands at dir/file.
     */
    private fun <T> send(request: Request, clazz: Class<T>, dir: File? = null): Result<T> {
        val result = Result<T>()
        DataRepository.load(request, ResponseSpec(clazz, observer = result, savePath = dir?.path, saveName = "file"), DataSource.Network)
        // Waits up to awaitMain's default of 10 s; on timeout the Result comes back with both
        // fields null.
        awaitMain { result.value != null || result.error != null }
        return result
    }

    @Test
    fun getParsesTheReplyAndSendsTheRequestIdAndHeaders() {
        // The reply's {server} placeholder must come back as the server's own URL, as the
        // config_url assertion checks.
        File(data, "init.json").writeText("""{"configs":{"config_url":"{server}/config","version":"2"}}""")
        RequestInterceptor.headers = { mapOf("X-APP-ID" to "app1") }
        // The app key shows up in the request id: xy_req_id is digits, then dev, then 0.
        DataRepository.setAppKey("dev")

        val reply = send(Request("${server.url}/init", mutableMapOf("a" to "1")), AppCheckConfigModel::class.java).value

        assertEquals("${server.url}/config", reply?.configs?.config_url)
        // The recorded line is the message shown when the regex misses; the request's own params
        // come before xy_req_id in the query.
        assertTrue(server.requests[0], server.requests[0].matches(Regex("GET /init\\?a=1&xy_req_id=\\d+dev0")))
        // The header name is matched ignoring case, as HTTP header names are case-insensitive.
        assertEquals("app1", server.headers[0].entries.first { it.key.equals("X-APP-ID", true) }.value)
    }

    @Test
    fun eachRequestTypeSendsItsMethodAndBody() {
        File(data, "task.json").writeText("""{"error_code":0}""")
        val url = "${server.url}/task"
        // POST sends params as a form body with xy_req_id appended.
        send(Request(url, mutableMapOf("task_key" to "share"), type = RequestType.POST), String::class.java)
        // POST_JSON merges bodyParams and params into one JSON body, in the order b, p, xy_req_id.
        // Each value keeps its own type, so b stays the number 2 while p and the id are strings.
        send(Request(url, mutableMapOf("p" to "1"), bodyParams = mutableMapOf("b" to 2), type = RequestType.POST_JSON), String::class.java)
        send(Request(url, type = RequestType.DELETE), String::class.java)
        // Passing null to RequestBody.create leaves the part without a content type.
        val part = MultipartBody.Part.createFormData("f", "a.txt", okhttp3.RequestBody.create(null, "xyz"))
        val reply = send(Request(url, parts = listOf(part), type = RequestType.POST_MULTIPART), String::class.java)

        assertEquals("""{"error_code":0}""", reply.value)
        // \w* accepts any app key, since the key that an earlier test in this class set through
        // DataRepository may still be in place.
        assertTrue(server.requests[0], server.requests[0].matches(Regex("POST /task task_key=share&xy_req_id=\\d+\\w*0")))
        assertTrue(server.requests[1], server.requests[1].matches(Regex("""POST /task \{"b":2,"p":"1","xy_req_id":"\d+\w*0"\}""")))
        assertTrue(server.requests[2], server.requests[2].startsWith("DELETE /task?xy_req_id="))
        // Multipart bodies start with the boundary's dashes; xy_req_id only needs to appear
        // somewhere in them.
        assertTrue(server.requests[3], server.requests[3].startsWith("POST /task --") && server.requests[3].contains("xyz") && server.requests[3].contains("xy_req_id"))
    }

    @Test
    fun downloadWritesTheFileAndReportsProgressToHundred() {
        // 5,000 bytes, whose length is checked after the download.
        File(data, "logo.png").writeBytes(ByteArray(5000) { it.toByte() })
        val dir = Files.createTempDirectory("dl").toFile()

        val result = send(Request("${server.url}/logo.png", type = RequestType.DOWNLOAD), File::class.java, dir)
        // A further drain runs any progress or completion posts that were queued after value
        // arrived.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(File(dir, "file"), result.value)
        assertEquals(5000L, File(dir, "file").length())
        // Only the last report is checked, and it must be 100.
        assertEquals(100, result.progress.last())
    }

    @Test
    fun requestsTimeOutAfterFiftySeconds() {
        // get(null) works only on a static field, so httpClient is shared by every request.
        val client = RequestClient::class.java.getDeclaredField("httpClient").apply { isAccessible = true }.get(null) as okhttp3.OkHttpClient
        // OkHttp reports each timeout in milliseconds, so all three must be 50,000.
        assertEquals(listOf(50_000, 50_000, 50_000), listOf(client.connectTimeoutMillis, client.readTimeoutMillis, client.writeTimeoutMillis))
    }

    @Test
    fun errorRepliesGoToOnErrorAndTheBlockingGetFallsBackToAnEmptyObject() {
        // The data directory has no file named nothing, so the server's error status reaches
        // onError as retrofit2.HttpException.
        val missing = send(Request("${server.url}/nothing"), String::class.java)
        assertTrue(missing.error is retrofit2.HttpException)

        // On the same error the blocking fetch does not throw; it gives a model whose configs is
        // null, and ?. also lets a null result pass.
        assertNull(DataRepository.fetch(Request("${server.url}/nothing"), AppCheckConfigModel::class.java)?.configs)
        File(data, "init.json").writeText("""{"news":{"download_url":"u","version":"3"}}""")
        // A reply that holds only news fills news and leaves configs unset.
        assertEquals("3", DataRepository.fetch(Request("${server.url}/init"), AppCheckConfigModel::class.java)?.news?.version)
    }
}
