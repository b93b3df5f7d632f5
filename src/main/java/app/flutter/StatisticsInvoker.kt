/*
 * Builds a list of third-party statistics SDKs from the "thirdpartySDK" section of the main config
 * and passes every statistics string to each of them. The SDKs are created once the main config is
 * reported parsed. Each configured key loads its component class by reflection, initialises it
 * with a JSON built from ThirdSdkConfig, and appends it, so sendData follows the order Sobey,
 * Tmuyun, ShwAnalytics, Haibo. The ShwAnalytics SDK also gets its user info filled on a background
 * thread at start and after every login state change.
 */
package app.flutter

import android.content.Context
import android.text.TextUtils
import app.common.CommonMethods
import app.common2.DisplayUtils
import app.common2.GsonUtil
import app.common2.NetUtils
import app.common2.SafeExecutor
import app.debuglog.DebugLog
import app.sdk.StatisticsSdk
import app.statistics.StatisticsListener
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_architecture.model.ThirdSdkConfig
import org.json.JSONObject

class StatisticsInvoker(context: Context) : StatisticsListener {
    private val tag = "HMASStatisticsInvoker"
    /**
     * Filled only from onConfigLoaded. It stays empty until a parsed config names at least one SDK
     * whose init succeeds, and while it is empty a later true emission tries again.
     */
    private val statisticsSdks: MutableList<StatisticsSdk> = ArrayList()

    init {
        // This observer is never removed. A true emission initializes the SDKs only while none
        // has been made, so a config refresh makes no second instances.
        ConfigCenter.getMainConfigParsed().observeForever {
            onConfigLoaded(context, it)
        }
    }

    private fun onConfigLoaded(context: Context, parsed: Boolean?) {
        // Null or false emissions are ignored. The "main" config must exist as a String, or the !!
        // throws; a missing thirdpartySDK key adds nothing.
        if (parsed != null && parsed && statisticsSdks.isEmpty()) {
            val item = ConfigCenter.getConfigs()["main"]!! as String
            val jsonObject = JSONObject(item)
            if (jsonObject.has("thirdpartySDK")) {
                val thirdJsonObject = jsonObject.getJSONObject("thirdpartySDK")

                if (thirdJsonObject.has("hmas_sobey")) {
                    initSobey(context, thirdJsonObject)
                }

                if (thirdJsonObject.has("hmas_tmuyun")) {
                    initTmuyun(context, thirdJsonObject)
                }

                if (thirdJsonObject.has("hmas_shw_analytics")) {
                    initShwAnalytics(context, thirdJsonObject)
                }

                if (thirdJsonObject.has("hmas_haibo_statistic")){
                    initHaiboStatistic(context, thirdJsonObject)
                }
            }
        }
    }

    /**
     * With no SDKs initialised, the data is dropped.
     */
    override fun onStatisticsData(context: Context, statisticsData: String) {
        for (item in statisticsSdks) {
            item.sendData(statisticsData)
        }
    }

    /**
     * 海博统计初始化
     */
    private fun initHaiboStatistic(context: Context, jsonObject: JSONObject?) {
        if (jsonObject != null && jsonObject.has("hmas_haibo_statistic")) {
            // Each init catches Exception. A component class absent from the build, a malformed
            // config entry or a failing initSdk only logs and skips that SDK, while the others
            // still initialise.
            try {
                val haiboObject = jsonObject.getJSONObject("hmas_haibo_statistic")
                val info: ThirdSdkConfig = GsonUtil.fromJson(haiboObject.toString(), ThirdSdkConfig::class.java)

                DebugLog.logDebugTagged(tag, "------------>$haiboObject")

                val sdkClass = Class.forName("com.zenbefen.android.comp_hmas_haibo_statistic.HmasHaiboStatisticUtils")
                val sdk: StatisticsSdk = sdkClass.getDeclaredConstructor().newInstance() as StatisticsSdk
                val infoJson = JSONObject()
                // Debug mode is always sent as "0"; only apiAccess is taken from the config.
                infoJson.put("isDebugMode", "0")
                infoJson.put("apiAccess", info.apiAccess)
                sdk.initSdk(context, infoJson)
                statisticsSdks.add(sdk)

                DebugLog.logDebugTagged(tag, "HmasHaiboStatistic统计SDK初始化完成")
            } catch (e: Exception) {
                DebugLog.logInfoTagged(tag, e.toString())
            }
        }
    }

    /**
     * ShwAnalytics统计初始化
     */
    private fun initShwAnalytics(context: Context, jsonObject: JSONObject?) {
        if (jsonObject != null && jsonObject.has("hmas_shw_analytics")) {
            try {
                val shwObject = jsonObject.getJSONObject("hmas_shw_analytics")
                val info: ThirdSdkConfig = GsonUtil.fromJson(shwObject.toString(), ThirdSdkConfig::class.java)

                DebugLog.logDebugTagged(tag, "------------>$shwObject")

                val sdkClass = Class.forName("com.zenbefen.android.comp_shw_analytics.ShwAnalyticsStatisticsUtils")
                val sdk: StatisticsSdk = sdkClass.getDeclaredConstructor().newInstance() as StatisticsSdk
                val infoJson = JSONObject()
                infoJson.put("isDebugMode", "0")
                infoJson.put("appKey", info.appKey)
                infoJson.put("siteId", info.siteId)
                sdk.initSdk(context, infoJson)
                statisticsSdks.add(sdk)

                DebugLog.logDebugTagged(tag, "ShwAnalytics统计SDK初始化完成")

                // User info is filled right after init. The login observer added below is never
                // removed and refreshes the info on every emission.
                startUserInfoUpdate(context, sdk)

                // 状态改变之后，更新用户信息
                ConfigCenter.getLoginState().observeForever {
                    onLoginStateChanged(context, sdk, it)
                }
            } catch (e: Exception) {
                DebugLog.logInfoTagged(tag, e.toString())
            }
        }
    }

    /**
     * Sobey统计初始化
     */
    private fun initSobey(context: Context, jsonObject: JSONObject?) {
        if (jsonObject != null && jsonObject.has("hmas_sobey")) {
            try {
                val sobeyObject = jsonObject.getJSONObject("hmas_sobey")
                val info: ThirdSdkConfig = GsonUtil.fromJson(sobeyObject.toString(), ThirdSdkConfig::class.java)

                DebugLog.logDebugTagged(tag, info.toString())

                val infoJson = JSONObject()
                infoJson.put("areaId", info.sobeyAreaId ?: "")
                infoJson.put("appVersion", DisplayUtils.getAppVersion())
                infoJson.put("netType", NetUtils.getNetType(context))
                infoJson.put("channelName", "0")
                infoJson.put("isDebugMode", "0")
                // sobeyAppId only decides whether the SDK is created; it is not put into the init
                // JSON. A missing area id is sent as an empty string.
                if (info.sobeyAppId != null) {
                    val sdkClass = Class.forName("com.zenbefen.android.comp_sobey.SobeyStatisticsUtils")
                    val sdk: StatisticsSdk = sdkClass.getDeclaredConstructor().newInstance() as StatisticsSdk
                    sdk.initSdk(context, infoJson)
                    statisticsSdks.add(sdk)

                    DebugLog.logDebugTagged(tag, "统计初始化完成")
                }
            } catch (e: Exception) {
                DebugLog.logInfoTagged(tag, e.toString())
            }
        }
    }

    /**
     * 天目云统计初始化
     */
    private fun initTmuyun(context: Context, jsonObject: JSONObject?) {
        if (jsonObject != null && jsonObject.has("hmas_tmuyun")) {
            try {
                val tmuyunObject = jsonObject.getJSONObject("hmas_tmuyun")
                val info: ThirdSdkConfig = GsonUtil.fromJson(tmuyunObject.toString(), ThirdSdkConfig::class.java)

                // 日志中不输出appSecret
                val logObject = JSONObject(tmuyunObject.toString())
                logObject.remove("appSecret")
                DebugLog.logDebugTagged(tag, "------------>$logObject")

                val sdkClass = Class.forName("com.zenbefen.android.comp_tmuyun.TmuyunStatisticsUtils")
                val sdk: StatisticsSdk = sdkClass.getDeclaredConstructor().newInstance() as StatisticsSdk
                val infoJson = JSONObject()
                infoJson.put("isDebugMode", "0")
                infoJson.put("appId", info.appId)
                infoJson.put("appSecret", info.appSecret)
                sdk.initSdk(context, infoJson)
                statisticsSdks.add(sdk)

                DebugLog.logDebugTagged(tag, "天目云统计初始化完成")
            } catch (e: Exception) {
                DebugLog.logInfoTagged(tag, e.toString())
            }
        }
    }

    /**
     * 准备需要的用户信息，调用setUserInfo
     */
    private fun startUserInfoUpdate(context: Context, instance: StatisticsSdk) {
        // Each call starts its own thread, so updateUserInfo runs off the caller's thread.
        Thread { updateUserInfo(instance, context) }.start()
    }

    /**
     * 状态改变的时候，重新更新用户信息
     */
    private fun onLoginStateChanged(context: Context, instance: StatisticsSdk, isLogin: Boolean?) {
        // The isLogin value is unused; any change triggers a full re-read of the user info.
        startUserInfoUpdate(context, instance)
    }

    /**
     * 更新统计SDK的用户信息
     */
    private fun updateUserInfo(instance: StatisticsSdk, context: Context) {
        SafeExecutor.safeExecute {
            val loginInfo = CommonMethods.getUserInfoJson()
            // With no login info, the SDK gets an empty object carrying only last_login_ip.
            // Otherwise the login JSON is used, and last_login_ip is filled from NetUtils only
            // when it is missing or empty. For example, {"last_login_ip":""} gets the device's
            // current address, while a non-empty value is kept.
            if (TextUtils.isEmpty(loginInfo)) {
                instance.setUserInfo(JSONObject())
                instance.getUserInfo().put("last_login_ip", NetUtils.getIpAddress(context))
            } else {
                instance.setUserInfo(JSONObject(loginInfo))
                val userInfoObj = instance.getUserInfo()
                if (userInfoObj != null) {
                    if (userInfoObj.has("last_login_ip")) {
                        val lastLoginIpStr = userInfoObj.optString("last_login_ip")
                        if (lastLoginIpStr.isNullOrEmpty()) {
                            instance.getUserInfo().put("last_login_ip", NetUtils.getIpAddress(context))
                        }
                    } else {
                        instance.getUserInfo().put("last_login_ip", NetUtils.getIpAddress(context))
                    }
                }
            }

            DebugLog.logDebug("Alex----updateStatisticsUserInfo---------->" + instance.getUserInfo())
        }
    }
}
