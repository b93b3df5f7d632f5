/*
 * Decodes a bitmap with the assigned QrDecoder on the io scheduler and delivers the text on the
 * main thread. decode wraps decodeInBackground in an Observable that emits one value and
 * completes, and QrDecodeObserver passes it to onResult. An unset decoder, a null result or an
 * error all arrive as an empty string, so onResult gets text either way.
 */
package app.common

import android.graphics.Bitmap
import app.debuglog.DebugLog
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 用于扫码的util
 */
internal object QrUtils {
  var decoder: QrDecoder ?= null

  private class QrDecodeObserver(private val onResult: (String) -> Unit) : Observer<String> {

    override fun onNext(resultQr: String) {
      DebugLog.logger.logDebugTagged("QRUtil", "onNext")
      onResult(resultQr)
    }

    override fun onError(e: Throwable) {
      DebugLog.logger.logDebugTagged("QRUtil", "onError： $e")
      onResult("")
    }

    override fun onSubscribe(d: Disposable) {
      DebugLog.logger.logDebugTagged("QRUtil", "onSubscribe")
    }

    override fun onComplete() {
      DebugLog.logger.logDebugTagged("QRUtil", "onComplete")
    }
  }

  fun decodeInBackground(bitmap: Bitmap, emitter: ObservableEmitter<String>) {
    DebugLog.logger.logDebugTagged("QRUtil", "当前线程名: ${Thread.currentThread()}")
    emitter.onNext(decoder?.decode(bitmap) ?:"")
    emitter.onComplete()
  }

  fun decode(bitmap: Bitmap, onResult: (String) -> Unit) {
    Observable.create<String> { emitter -> decodeInBackground(bitmap, emitter) }
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(QrDecodeObserver(onResult))
  }

}
