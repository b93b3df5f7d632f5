/*
 * Only onNext and onError must be implemented; the other callbacks do nothing by default.
 */
package network

/** Receives a request's result (or a stored/loaded value) and download progress. */
interface ResultObserver<R> {
    fun onSubscribe() {}
    fun onNext(t: R)
    fun onError(e: Throwable)
    fun onComplete() {}
    fun onProgress(progress: Int) {}
}
