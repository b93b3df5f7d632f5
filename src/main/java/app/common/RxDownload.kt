package app.common

import android.content.Context
import app.download.DownloadObserver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * 下载文件到缓存目录：io 线程下载，主线程回调
 */
class RxDownload private constructor(private val context: Context) {

    fun download(url: String) = Download(url)

    inner class Download(private val url: String) {
        fun subscribe(observer: DownloadObserver<File>) {
            observer.onSubscribe()
            Observable.fromCallable { fetch(url) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ observer.onNext(it) }, { observer.onError(it) }, { observer.onComplete() })
        }
    }

    private fun fetch(url: String): File {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}: $url")
            val file = File(context.cacheDir, "download_${System.currentTimeMillis()}")
            file.outputStream().use { response.body!!.byteStream().copyTo(it) }
            return file
        }
    }

    companion object {
        private val client = OkHttpClient()

        @Volatile
        private var instance: RxDownload? = null

        fun getInstance(context: Context): RxDownload =
            instance ?: synchronized(this) {
                instance ?: RxDownload(context.applicationContext).also { instance = it }
            }
    }
}
