package net.rentarex

import android.os.Environment
import app.common2.GsonUtil
import network.ResultMapper
import network.ResultObserver

class DownloadTask<R>(val resultClazz: Class<R>,
                      var mapper: ResultMapper<Any, R> = ResultMapper { string -> GsonUtil.instance.fromJson(string.toString(), resultClazz) },
                      val observer: ResultObserver<R>,
                      val defValue: R? = null,
                      savePath: String? = Environment.getExternalStorageDirectory().absolutePath,
                      saveName: String? = System.currentTimeMillis().toString()
                      )
{
    val saveName = saveName
    val savePath = savePath
}
