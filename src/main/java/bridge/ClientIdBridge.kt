/*
 * Saves a push client id through DataRepository under the key getui_cid.
 */
package bridge

import net.rentarex.Request
import app.report.DataRepository

/**
 * 个推ClientId存入缓存 getui_cid（设备标识会用到）
 */
object ClientIdBridge {
    fun updateClientId(clientId: String) {
        DataRepository.save(Request("getui_cid", storeValue = clientId))
    }
}
