/*
 * Pays synchronously through PayClient using the appId that init stored, then posts a JSONObject
 * holding errCode to the callback registered under the request's id. pay packs the id and
 * PayClient's result into a Pair and hands it to onResponse, which unpacks it. If init has not run
 * first, appId stays null.
 */
package pay

import android.content.Context
import app.callback.CallbackRegistry
import billing.PayClient
import com.zenbefen.android.lib_architecture.model.PayRequest
import org.json.JSONObject

/**
 * 经支付SDK下单，结果 {"errCode": 0成功/-1失败} 按请求id回传
 */
class SdkPayProvider : PayProvider() {
    private var appId: String? = null

    override fun init(context: Context, keyMap: Map<String, String>) {
        appId = keyMap["appId"]
    }

    override fun pay(context: Context, payRequest: PayRequest) {
        onResponse(context, payRequest.id to PayClient.pay(appId, payRequest.data))
    }

    override fun onResponse(context: Context, response: Any) {
        // Expects a Pair of request id and error code; the id's string form picks the callback.
        val (id, errCode) = response as Pair<*, *>
        CallbackRegistry.get(id.toString(), JSONObject::class.java).post(JSONObject().put("errCode", errCode))
    }
}
