// Plain stand-in for the statistics SDKs (analytics services can't be had): keeps its init config and the events sent to it.
package statistics

import android.content.Context
import app.sdk.StatisticsSdk
import org.json.JSONObject

open class StandInStatisticsSdk : StatisticsSdk {
    var config: JSONObject? = null
    val events = mutableListOf<String>()
    private var userInfo = JSONObject()

    override fun initSdk(context: Context, config: JSONObject) {
        this.config = config
        created += this
    }

    override fun sendData(data: String) {
        events += data
    }

    override fun setUserInfo(userInfo: JSONObject) {
        this.userInfo = userInfo
    }

    override fun getUserInfo() = userInfo

    companion object {
        /** Every SDK initialised, in order. */
        val created = mutableListOf<StandInStatisticsSdk>()
    }
}
