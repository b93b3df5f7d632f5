/*
 * Receives a download's events; T is the type of file delivered.
 */
package app.download

/**
 * 下载回调
 */
interface DownloadObserver<T> {
    fun onSubscribe()

    fun onNext(file: T)

    fun onComplete()

    fun onError(e: Throwable)
}
