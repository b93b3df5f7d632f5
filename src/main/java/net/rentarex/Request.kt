/*
 * Holds the settings of one network call: key, query params, multipart parts, body, headers,
 * charset, HTTP verb and the schedulers to use. Only type and returnSource can be reassigned, but
 * params and bodyParams stay mutable maps.
 */
package net.rentarex

import java.nio.charset.Charset
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import network.RequestType
import okhttp3.MultipartBody

/**
 * Defaults give a GET in UTF-8 with empty insertion-ordered maps, subscribing on the io scheduler
 * and observing on the Android main thread.
 */
class Request(val key: String, val params: MutableMap<String, String> = LinkedHashMap(),
              val parts: List<MultipartBody.Part> = ArrayList<MultipartBody.Part>(),
              val bodyParams: MutableMap<String, Any?> = LinkedHashMap(),
              val headerParams: Map<String, String> = LinkedHashMap(),
              val charset: Charset = Charsets.UTF_8,
              var type: RequestType = RequestType.GET,
              val storeValue: Any? = null,
              val subscriberOn: Scheduler = Schedulers.io(),
              val observerOn: Scheduler = AndroidSchedulers.mainThread(),
              var returnSource: Boolean = false,
              val sync: Boolean = false
)
