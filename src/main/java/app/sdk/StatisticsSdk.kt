/*
 * The contract a statistics SDK implements so it can be loaded by class name and driven the same
 * way as the others.
 */
package app.sdk

import android.content.Context
import org.json.JSONObject

/**
 * 第三方统计SDK（StatisticsInvoker按类名加载）
 */
interface StatisticsSdk {
    fun initSdk(context: Context, config: JSONObject)
    fun sendData(data: String)
    fun setUserInfo(userInfo: JSONObject)
    fun getUserInfo(): JSONObject
}
