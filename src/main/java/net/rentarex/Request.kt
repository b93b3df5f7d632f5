package net.rentarex

import java.nio.charset.Charset
import fl.c_2
import lh.b_2
import mh.k_2
import network.RequestType
import pl.y_2
import zh.a_2

/**
 * The map defaults are LinkedHashMap, so insertion order is kept; type and returnSource can change
 * after construction.
 */
class Request(val key: String, val params: Map<String, String> = LinkedHashMap(),
              val parts: List<y_2.c_2> = ArrayList<y_2.c_2>(),
              val bodyParams: Map<String, Any> = LinkedHashMap(),
              val headerParams: Map<String, String> = LinkedHashMap(),
              val charset: Charset = c_2.b,
              var type: RequestType = RequestType.GET,
              val storeValue: Any? = null,
              val subscriberOn: k_2 = a_2.b(),
              val observerOn: k_2 = b_2.e(),
              var returnSource: Boolean = false,
              val sync: Boolean = false
)
