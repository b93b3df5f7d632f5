package app.common

import android.graphics.Bitmap
import app.debuglog.DebugLog
import lh.b_2
import mh.f_2
import mh.g_2
import mh.j_2
import nh.c_2
import zh.a_2

/**
 * 用于扫码的util
 */
internal object QrUtils {
  /**
   * Must be set before scanning; while null every scan yields "".
   */
  var decoder: QrDecoder ?= null

  private class QrDecodeObserver(private val onResult: (String) -> Unit) : j_2<String> {

    override fun onNext(resultQr: String) {
      DebugLog.logger.logDebugTagged("QRUtil", "onNext")
      onResult(resultQr)
    }

    override fun onError(e: Throwable) {
      DebugLog.logger.logDebugTagged("QRUtil", "onError： $e")
      // Errors reach the callback as "", the same value as no decoder or no result.
      onResult("")
    }

    override fun c(d: c_2) {
      DebugLog.logger.logDebugTagged("QRUtil", "onSubscribe")
    }

    override fun onComplete() {
      DebugLog.logger.logDebugTagged("QRUtil", "onComplete")
    }
  }

  fun decodeInBackground(bitmap: Bitmap, emitter: g_2<String>) {
    DebugLog.logger.logDebugTagged("QRUtil", "当前线程名: ${Thread.currentThread()}")
    emitter.onNext(decoder?.decode(bitmap) ?:"")
    emitter.onComplete()
  }

  fun decodeQr(bitmap: Bitmap, onResult: (String) -> Unit) {
    // decodeInBackground emits one value and completes, so onResult runs once per call.
    f_2.d<String> { emitter -> decodeInBackground(bitmap, emitter) }
      .o(a_2.b())
      .h(b_2.e())
      .a(QrDecodeObserver(onResult))
  }

}
