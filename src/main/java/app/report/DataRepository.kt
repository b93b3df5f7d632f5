/*
 * Sends storage calls to MmkvStore, asset and file reads to the app's assets or the file system,
 * and network calls to RequestClient. Store calls answer synchronously, load answers through the
 * response observer, and fetch blocks. appKey is process-wide state, set by setAppKey and read
 * back by idSuffix.
 */
package app.report

import app.storage.MmkvStore
import com.zenbefen.android.lib_base.base.BaseApplication
import data.DataSource
import net.dorrenex.RequestClient
import net.rentarex.ResponseSpec
import net.rentarex.Request
import java.io.File

/**
 * The data facade: the key-value store (MmkvStore), assets and files, and the network
 * (RequestClient).
 */
object DataRepository {
    private var appKey = ""

    /** The store opens on first use, so the observer runs at once. */
    fun addObserver(observer: () -> Unit) = observer()

    /** Writes request.storeValue under request.key. */
    fun save(request: Request): Boolean = MmkvStore.encodeToDefault(request)

    /** Answers synchronously through the response spec's observer. */
    fun <T> read(request: Request, response: ResponseSpec<T>) = MmkvStore.decodeRequest(request, response)

    fun <T> get(key: String, clazz: Class<T>, defValue: T): T {
        // read calls back before it returns, so result is set in time. A null value leaves
        // defValue.
        var result = defValue
        read(Request(key), ResponseSpec(clazz, callback = { value -> if (value != null) result = value }, defValue = defValue))
        return result
    }

    /** Assets and File read request.key as text and map it synchronously; Network sends the request. */
    fun <T> load(request: Request, response: ResponseSpec<T>, source: DataSource) {
        // Network hands the request and the response spec to RequestClient and returns at once.
        if (source == DataSource.Network) return RequestClient.request(request, response)
        val value = try {
            // Assets treats request.key as an asset path, and any other source treats it as a file
            // path.
            val text = if (source == DataSource.Assets) BaseApplication.getInstance().assets.open(request.key).bufferedReader().use { it.readText() }
            else File(request.key).readText()
            response.mapper.apply(text)
        } catch (e: Exception) {
            // A missing asset or file, or an exception from the mapper, goes to onError, and
            // onNext is not called.
            return response.observer.onError(e)
        }
        if (value == null) response.observer.onError(Throwable("value is null")) else response.observer.onNext(value)
    }

    /** A blocking GET. */
    fun <T> fetch(request: Request, clazz: Class<T>): T? = RequestClient.executeSync(request, clazz)

    /** The device key, added to each request id. */
    fun setAppKey(key: String?) {
        // null is stored as "", so idSuffix never returns null.
        appKey = key ?: ""
    }

    fun idSuffix() = appKey
}
