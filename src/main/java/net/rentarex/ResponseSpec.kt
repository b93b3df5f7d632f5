/*
 * Sets the defaults for handling a reply. The default mapper parses the reply's text as JSON into
 * resultClazz with GsonUtil. A download is saved under external storage, named with the current
 * time in milliseconds, and both defaults are evaluated anew for each spec. The secondary
 * constructor takes a plain callback and wraps it in a ResultObserver.
 */
package net.rentarex

import android.os.Environment
import app.common2.GsonUtil
import network.ResultMapper
import network.ResultObserver

/**
 * How a request's reply is handled: the result class, the mapper that makes the result, the observer
 * that gets it, a default value, and for a DOWNLOAD where the file is saved.
 */
class ResponseSpec<R>(val resultClazz: Class<R>,
                      var mapper: ResultMapper<Any, R> = ResultMapper { string -> GsonUtil.fromJson(string.toString(), resultClazz) },
                      val observer: ResultObserver<R>,
                      val defValue: R? = null,
                      val savePath: String? = Environment.getExternalStorageDirectory().absolutePath,
                      val saveName: String? = System.currentTimeMillis().toString()
                      )
{
    /** With a callback in place of the observer: it gets the result, or null on an error. */
    constructor(resultClazz: Class<R>, mapper: ResultMapper<Any, R>? = null, callback: (R?) -> Unit, defValue: R? = null,
                savePath: String? = Environment.getExternalStorageDirectory().absolutePath,
                saveName: String? = System.currentTimeMillis().toString()) :
            this(resultClazz, observer = object : ResultObserver<R> {
                // The wrapped callback gets the result on onNext and null on onError, so a null
                // argument can mean either an error or a null result.
                override fun onNext(t: R) = callback(t)
                override fun onError(e: Throwable) = callback(null)
            }, defValue = defValue, savePath = savePath, saveName = saveName) {
        // The mapper is set after the primary constructor has run, so a null mapper leaves the
        // Gson default in place.
        mapper?.let { this.mapper = it }
    }
}
