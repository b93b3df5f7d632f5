/*
 * Sets up Getui push and shares the device's client id. initPush registers the push and intent
 * services, then queues fetchClientId on a Handler. fetchClientId turns push on if it is off and
 * reads the client id into clientId. When the id is non-empty, it is passed to ClientIdBridge and
 * stored under the Flutter preferences key.
 */
package app.push

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import app.debuglog.DebugLog
import com.zenbefen.android.comp_getuipush.GeituiIntentService
import com.zenbefen.android.comp_getuipush.GeituiPushService
import com.igexin.sdk.PushManager
import app.prefs.PreferenceStore
import bridge.ClientIdBridge

/**
 * Getui 个推推送初始化工具类
 *
 * 负责：
 * - 初始化个推 SDK（设置 PushService、IntentService）
 * - 获取并保存 Client ID（个推唯一标识）
 * - 同步 ClientId 到 ClientIdBridge
 */
object GetuiInitUtil {
    private val TAG = "GetuiInitUtil"

    var clientId: String? = null

    @JvmStatic
    fun initPush(mContext: Context) {
        //推送初始化
        PushManager.getInstance().initialize(mContext, GeituiPushService::class.java)
        //注册推送 IntentService
        PushManager.getInstance().registerPushIntentService(
            mContext,
            GeituiIntentService::class.java
        )
        DebugLog.logW(TAG, "初始化getui推送")

        // Handler() with no arguments uses the calling thread's Looper. initPush must therefore
        // run on a thread that has one, such as the main thread. The fetch runs only after
        // initPush returns.
        Handler().post { fetchClientId(mContext) }

        DebugLog.logW(
            TAG,
            "用户设备是否开启通知权限" + PushManager.getInstance().areNotificationsEnabled(mContext)
        )
    }

    private fun fetchClientId(mContext: Context) {
        if (!PushManager.getInstance().isPushTurnedOn(mContext)) {
            DebugLog.logW(TAG, "开启getui推送")
            PushManager.getInstance().turnOnPush(mContext)
        }
        clientId = PushManager.getInstance().getClientid(mContext)
        DebugLog.logW(TAG, "个推推送cid：" + clientId)
        // A null or empty id leaves the bridge and the stored preference unchanged.
        if (!TextUtils.isEmpty(clientId)) {
            saveClientId(mContext)
        }
    }
    private fun saveClientId(context: Context) {
        ClientIdBridge.updateClientId(clientId ?: "")
        clientId?.let {
            // 同步到 FlutterPreferences
            PreferenceStore.putString("flutter.hmas_geTuiClientId", it)
            DebugLog.logE(TAG, "个推id保存成功")
        }
    }

}
