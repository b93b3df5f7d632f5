package bridge

import net.rentarex.Request
import app.report.EventReporter

/**
 * 个推ClientId存入缓存 getui_cid（设备标识会用到）
 */
object ClientIdBridge {
    fun updateClientId(clientId: String) {
        EventReporter.save(Request("getui_cid", storeValue = clientId))
    }
}
