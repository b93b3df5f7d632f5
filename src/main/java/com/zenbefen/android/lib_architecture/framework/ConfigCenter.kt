/*
 * Holds the app's process-wide configuration state and drives how it is loaded, parsed, refreshed
 * and applied. On start, init wipes stored paths when the app version code has changed, then reads
 * the stored config, theme and icon paths and loads the config map from bundled assets or an
 * unzipped download directory. storeConfigMap feeds analyseMainConfig, which parses the main JSON,
 * registers third-party SDK and pay settings, fills the dynamic config, builds tab pages and sets
 * user-agent data. checkConfigUpdate and the launch-ad methods download and unzip newer bundles
 * and persist their paths so the next start picks them up. buildRequestHeaders turns the parsed
 * state into the headers sent with network requests.
 */
package com.zenbefen.android.lib_architecture.framework

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.NetworkUtils
import com.zenbefen.android.lib_architecture.model.AdvertisementBean
import com.zenbefen.android.lib_architecture.model.Api
import com.zenbefen.android.lib_architecture.model.AppCheckConfigModel
import com.zenbefen.android.lib_architecture.model.Configs
import com.zenbefen.android.lib_architecture.model.DynamicConfigModel
import com.zenbefen.android.lib_architecture.model.Item
import com.zenbefen.android.lib_architecture.model.Launch
import com.zenbefen.android.lib_architecture.model.MainJsonModel
import com.zenbefen.android.lib_architecture.model.News
import com.zenbefen.android.lib_architecture.model.PageInfo
import com.zenbefen.android.lib_architecture.model.ThemeConfigModel
import com.zenbefen.android.lib_architecture.model.ThirdSdkConfig
import com.zenbefen.android.lib_architecture.model.ValidRange
import com.zenbefen.android.lib_base.base.BaseApplication
import ec.LocationManager
import pay.PayManager
import ib.ShareSdkManager
import app.common.AppStyleManager
import app.common.CacheUtils
import app.common.CommonMethods
import app.common.DelayedAction
import app.common.Md5Utils
import app.common.ValueConverter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import app.api.ApiClient
import app.transition.PageTransition
import app.report.DataRepository
import com.google.gson.JsonObject
import data.DataSource
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import net.interceptor.RequestInterceptor
import net.rentarex.ResponseSpec
import net.rentarex.Request
import app.debuglog.DebugLog
import app.common2.DisplayUtils
import app.common2.GsonUtil
import app.common2.ImageSaver
import app.common2.NetUtils
import vc.PermissionAction
import app.config.UserAgentProvider
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicInteger

@SuppressLint("StaticFieldLeak")
object ConfigCenter {
    private const val TAG = "ConfigCenter"

    /**
     * Posted true by storeConfigMap as soon as the raw map is replaced, before the main JSON is
     * parsed; mainConfigParsed is the signal for the parsed state.
     */
    val configLoaded = MutableLiveData(false)

    //    启动广告
    val splashAd: MutableLiveData<AdvertisementBean?> = MutableLiveData(null)

    //    应用内广告
    val homeAd: MutableLiveData<AdvertisementBean?> = MutableLiveData(null)

    //    页面信息
    @get:JvmName("pagesValue")
    val pages = mutableListOf<PageInfo>()

    var mainConfigStatus: MutableLiveData<String> = MutableLiveData()
        private set

    //    当前新闻版本号
    var newsVersion = ""
    /**
     * Directory paths filled on first use by the matching get*Dir method and reset to null by
     * onCacheCleared, so the next call rebuilds and recreates the directory.
     */
    private var remoteConfigDir: String? = null
    private var globalDir: String? = null
    private var themeDir: String? = null
    var themeConfigDir: String? = null
    private var fontDir: String? = null
    /**
     * Set only by applyThemeConfig, and only while the current time lies inside the theme's start
     * and end window.
     */
    @get:JvmName("themeConfigValue")
    var themeConfig: ThemeConfigModel? = null
        private set

    //    是否加载过主配置
    @get:JvmName("mainConfigParsedValue")
    val mainConfigParsed = MutableLiveData(false)
    /**
     * Set by analyseMainConfig; every method that looks up an api entry here does nothing while it
     * is null.
     */
    var mainJson: MainJsonModel? = null
        private set
    /**
     * Replaced wholesale by storeConfigMap; the "main" entry holds the main JSON and each tab sign
     * maps to that page's JSON.
     */
    @get:JvmName("configsValue")
    val configs = mutableMapOf<String, String>()

    //    灰度模式
    var grayValidRange: ValidRange? = null
        private set

    //    新闻详情页
    var newsDetailUrl: String? = null
        private set

    var pendingSign: String? = null
    var appKey: String? = null
    /**
     * Filled from the stored copy or a network fetch during analyseMainConfig, before
     * buildTabbarPages reads its audit and hidden-tab fields.
     */
    @get:JvmName("dynamicConfigValue")
    var dynamicConfig: DynamicConfigModel? = null

    //    图标名称
    private lateinit var currentComponentName: String

    var tabbarReady = MutableLiveData<Boolean>()
        private set

    //保存需要下载的启动图
    val downloadingLaunches = mutableListOf<Launch>()
    val splashLaunches = ArrayList<Launch>()

    //启动图全部下载完成
    var launchDownloadDone = MutableLiveData<Boolean>()
        private set

    var newsDownloadStatus = MutableLiveData<Boolean>()
        private set

    @get:JvmName("installPermissionGrantedValue")
    var installPermissionGranted = MutableLiveData<Boolean>()
        private set

    //    登录状态
    private val loginState = MutableLiveData<Boolean>()

    fun getLoginState() = loginState

    /**
     * Set to true only by the repository observer registered in observeConfigUpdates, never by
     * init itself, so init runs its setup again until that observer has fired.
     */
    @Volatile
    var initialized = false

    // 兼容底层数据变化为空的情况
    private fun isEmptyValue(value: Any?): Boolean {
        // Any other value, including 0 or a blank string, counts as set and is passed on to the
        // time comparison.
        return value == null || value == ""
    }

    /**
     * Clearing and loading must follow header registration so that requests made while loading
     * already carry the built headers.
     */
    fun init() {
        DebugLog.logger.logDebugTagged(TAG, "initialized")
        if (initialized) return
        // Stored as a function reference, so each call produces fresh headers with a new timestamp
        // and the current state.
        RequestInterceptor.headers = ::buildRequestHeaders
        observeConfigUpdates()
        initConfigs()
    }

    private fun observeConfigUpdates() {
        // The observer's argument is ignored; any notification from the repository marks this
        // object as initialized.
        DataRepository.addObserver { initialized = true }
    }

    /**
     * Asynchronous counterpart of requestDynamicConfig: looks up the "dynamicConfig" api in the
     * main JSON and, when the reply has a "result" object, stores it; failures are dropped by the
     * empty error callback.
     */
    fun prefetchDynamicConfig() {
        mainJson?.api?.let { apiJson ->
            (GsonUtil.getElement(apiJson, "dynamicConfig") as JsonObject?)?.let { element ->
                val api = GsonUtil.fromJsonElement(element, Api::class.java).api
                api?.let {
                    val url = CacheUtils.joinUrl(api.host, api.path)
                    val method = api.method ?: "GET"
                    val headers = emptyMap<String, String>()
                    ApiClient.requestString(url, method, headers, { result ->
                        JSONObject(result).optJSONObject("result")?.let { resultObject ->
                            storeDynamicConfig(
                                GsonUtil.fromJson(resultObject.toString(), DynamicConfigModel::class.java)
                            )
                        }
                    }, { })
                }
            }
        }
    }

    /**
     * Requests the splash ad described by the "advert" api, hands the raw reply to
     * SplashAdLaunchHandler and posts the parsed ad to splashAd; nothing happens while mainJson or
     * that api entry is missing.
     */
    fun prefetchSplashAd() {
        DebugLog.logger.logDebugTagged(TAG, "启动广告---请求缓存启动广告接口")
        mainJson?.api?.let { apiJson ->
            (GsonUtil.getElement(apiJson, "advert") as JsonObject?)?.let { element ->
                val api = GsonUtil.fromJsonElement(element, Api::class.java).api
                api?.let {
                    val url = CacheUtils.joinUrl(api.host, api.path)
                    val method = api.method ?: "GET"
                    val headers = emptyMap<String, String>()
                    ApiClient.requestString(url, method, headers, { result ->
                        SplashAdLaunchHandler(result)
                        splashAd.postValue(GsonUtil.fromJson(result, AdvertisementBean::class.java))
                    }, { })
                }
            }
        }
    }

    /**
     * Rebuilt on every call and created when absent, so callers always get an existing directory
     * under the app's files dir.
     */
    fun getAdvertDir(): String {
        val advertDir = BaseApplication.getInstance().filesDir.absolutePath + File.separator + "advert"
        val file = File(advertDir)
        if (!file.exists()) {
            file.mkdirs()
        }
        return advertDir
    }

    /**
     * Keeps launches whose time window contains the current time and whose image is already in the
     * advert directory; with isDelete, expired launches have their cached file removed.
     */
    fun filterValidLaunches(
        launchOld: List<Launch>,
        isDelete: Boolean = false
    ): ArrayList<Launch> {
        val newList = ArrayList<Launch>()
        for (i in launchOld.indices) {
            // Start and end times are compared in seconds since the epoch.
            val currentTime = System.currentTimeMillis() / 1000
            // An empty start or end counts as unbounded; for example start "" and end 2000000000
            // at now 1700000000 is valid, while a start equal to now is not, since both bounds are
            // exclusive.
            val isDateLegal = (isEmptyValue(launchOld[i].start_time)
                    || (ValueConverter.toLong(launchOld[i].start_time) < currentTime))
                    && (isEmptyValue(launchOld[i].end_time)
                    || (ValueConverter.toLong(launchOld[i].end_time) > currentTime))

            if (isDateLegal) {
                val launchImage = launchOld[i].url
                // A valid launch with no url is skipped without affecting the others.
                if (launchImage.isEmpty()) continue
                if (ImageSaver.isFileExists(
                        ImageSaver.getFilePath(
                            getAdvertDir(),
                            buildHashedFileName(launchImage)
                        )
                    )
                ) {
                    newList.add(launchOld[i])
                } else {
                    // A single valid launch with no downloaded file makes the whole result empty,
                    // so the splash shows either every valid image or none.
                    return arrayListOf()
                }
            } else {
                // Expired launches are never returned; they are only deleted when the caller asks
                // for it.
                if (isDelete) {
                    deleteLaunch(launchOld[i], getAdvertDir())
                }
            }
        }
        return newList
    }

    fun buildHashedFileName(fileUrl: String): String {
        val dotIndex = fileUrl.lastIndexOf(".")
        return Md5Utils.md5(fileUrl) + fileUrl.substring(dotIndex)
    }

    private fun deleteLaunch(launch: Launch, targetDir: String) {
        val filePath = ImageSaver.getFilePath(targetDir, buildHashedFileName(launch.url))
        if (ImageSaver.isFileExists(filePath)) {
            // Deletion runs on the IO dispatcher in the background, so the file may still exist
            // when this method returns.
            GlobalScope.launch(Dispatchers.IO) {
                File(filePath).delete()
            }
        }
    }

    /**
     * Rebuilds the launch list from the stored splash ad JSON and filters it through
     * filterValidLaunches; any exception during parsing yields an empty list.
     */
    fun getSplashLaunches(isDelete: Boolean): ArrayList<Launch> {
        val adBean = GsonUtil.fromJson(
            getStringCache("SPLASH_AD_CONTENT"),
            AdvertisementBean::class.java
        )
        val newList = mutableListOf<Launch>()
        try {
            val launch = adBean.launch
            // The launch field may be a single object or an array; each element is re-serialised
            // and parsed into a fresh Launch, and any other shape leaves the list empty.
            when (launch) {
                is Map<*, *> -> {
                    val launch2 = Launch(0)
                    launch2.parse(GsonUtil.toJson(launch))
                    newList.add(launch2)
                }

                is List<*> -> {
                    for (item in launch) {
                        val launch2 = Launch(0)
                        launch2.parse(GsonUtil.toJson(item))
                        newList.add(launch2)
                    }
                }
            }
            return filterValidLaunches(newList, isDelete)
        } catch (e: Exception) {
            return arrayListOf()
        }
    }

    /**
     * Clearing runs first so that, after an app version change, the reads in loadCachedConfigs
     * meet the emptied keys and the config path falls back to assets.
     */
    fun initConfigs() {
        clearLocalConfigs()
        loadCachedConfigs()
    }

    /**
     * readAlternateIconName runs before checkAppIconUpdate, which compares against the lateinit
     * currentComponentName it sets.
     */
    private fun loadCachedConfigs() {
        readNewsVersion()
        readCurrentConfigPath()
        readCurrentThemePath()
        readAlternateIconName()
        checkAppIconUpdate(BaseApplication.getInstance())
    }

    private fun clearLocalConfigs() {
        val logger = DebugLog.logger

        logger.logDebugTagged(TAG, "clearLocalConfigs")
        // True when the stored version code is empty or differs from the installed one; see
        // isVersionChanged.
        val versionChanged = isVersionChanged()
        if (versionChanged) {
            logger.logDebugTagged(TAG, "清空本地配置")
            DataRepository.save(Request("version_config", storeValue = ""))
            DataRepository.save(Request("current_config_path", storeValue = ""))
            newsVersion = ""
            DataRepository.save(Request("version_news", storeValue = ""))
            DataRepository.save(Request("current_news_path", storeValue = ""))
            DataRepository.save(Request("dynamic_config", storeValue = ""))
            // Flags the start as a first installation; markFirstInstallation later writes false
            // back.
            DataRepository.save(Request("application_first_installation", storeValue = true))
            val delayedAction = DelayedAction()
            val scheduler = Schedulers.io()
            // The new version code is written on the IO scheduler after the wipe, so
            // isVersionChanged reports false once it has been saved.
            delayedAction.scheduleAction(
                action = {
                    DataRepository.save(
                        Request(
                            "version_code",
                            storeValue = CacheUtils.getVersionCode(BaseApplication.getInstance())
                        )
                    )
                },
                delay = 0L,
                subscribeOn = scheduler
            )
        }
    }

    /**
     * Reads the stored news version through SkipFirstCharObserver; saveNews stores it with a
     * leading "v".
     */
    private fun readNewsVersion() {
        DataRepository.read(
            Request("version_news"),
            ResponseSpec(String::class.java, observer = SkipFirstCharObserver())
        )
    }

    /**
     * Falls back to the default component name when nothing is stored, and only non-null values
     * overwrite currentComponentName.
     */
    private fun readAlternateIconName() {
        DataRepository.read(
            Request("current_application_icon_name"),
            ResponseSpec(
                String::class.java,
                callback = { name -> name?.let { currentComponentName = it } },
                defValue = "com.zenbefen.android.mod_home.alternateIcon"
            )
        )
    }

    /**
     * An empty or missing stored path means no downloaded config bundle is in use, so the bundled
     * assets are read; otherwise the configs file inside that directory is loaded.
     */
    fun readCurrentConfigPath() {
        DataRepository.read(
            Request("current_config_path"),
            ResponseSpec(
                String::class.java,
                callback = { path ->
                    if (path.isNullOrEmpty()) {
                        readConfigsFromAssets()
                    } else {
                        readConfigsFromCache(path)
                    }
                }
            )
        )
    }

    /**
     * Whatever is stored, even empty, becomes themeConfigDir; loadThemeFromFile then skips empty
     * paths.
     */
    private fun readCurrentThemePath() {
        DataRepository.read(
            Request("current_theme_path"),
            ResponseSpec(
                String::class.java,
                callback = { path ->
                    themeConfigDir = path
                    loadThemeFromFile()
                }
            )
        )
    }

    /**
     * Reads the configs map bundled with the app; a null result leaves the current map and parsed
     * state untouched.
     */
    private fun readConfigsFromAssets() {
        DebugLog.logger.logDebugTagged(TAG, "readConfigsFromAssets")
        DataRepository.load(
            Request("configs"),
            ResponseSpec(
                configs.javaClass,
                callback = { result -> result?.let { storeConfigMap(it) } }
            ),
            DataSource.Assets
        )
    }

    /**
     * Loads the configs file inside an unzipped download directory, for example
     * "<files>/RemoteConfigs/1700000000000/configs".
     */
    private fun readConfigsFromCache(path: String) {
        DebugLog.logger.logDebugTagged(TAG, "从缓存读取配置文件信息： $path")
        DataRepository.load(
            Request("$path${File.separator}configs"),
            ResponseSpec(
                configs.javaClass,
                callback = { result -> result?.let { storeConfigMap(it) } }
            ),
            DataSource.File
        )
    }

    /**
     * Entry point for a new config map: the old entries are cleared first, so keys missing from
     * the new map disappear, and parsing follows immediately.
     */
    fun storeConfigMap(contents: Map<String, String>) {
        configs.clear()
        configs.putAll(contents)
        configLoaded.postValue(true)
        analyseMainConfig()
    }

    /**
     * Parses the main JSON and then derives all dependent state in a fixed order.
     */
    private fun analyseMainConfig() {
        val main = configs["main"]
        val logger = DebugLog.logger
        logger.logDebugTagged(TAG, "解析主配置----start------")
        // The map must contain a "main" entry; without it this call throws before any state
        // changes.
        val model = GsonUtil.fromJson(main!!, MainJsonModel::class.java)
        logger.logDebugTagged(TAG, "解析主配置----end------")
        // mainJson is assigned before obtainDynamicConfigFromCache, because a network fetch there
        // looks up its api in mainJson.
        mainJson = model
        JSONObject(main).let {
            // Each SDK block is parsed only when its key is present; the first four register only
            // when their id or key field is non-null, while the last two register even with null
            // values.
            if (it.has("thirdpartySDK")) {
                val thirdJson = it.getJSONObject("thirdpartySDK")
                if (thirdJson.has("HGQQSDK")) {
                    val qqSDK = thirdJson.getJSONObject("HGQQSDK").toString()
                    val hgqqsdk = GsonUtil.fromJson(qqSDK, ThirdSdkConfig::class.java)
                    hgqqsdk.appId?.let { appId ->
                        ShareSdkManager.register("QQ", mutableMapOf("appId" to appId))
                    }
                }
                if (thirdJson.has("HGWeChat")) {
                    val weChat = thirdJson.getJSONObject("HGWeChat").toString()
                    val hgWeChat = GsonUtil.fromJson(weChat, ThirdSdkConfig::class.java)
                    hgWeChat.appId?.let {
                        ShareSdkManager.register(
                            "WeChat",
                            mutableMapOf("appId" to it, "appSecret" to hgWeChat.appSecret)
                        )
                    }
                }
                if (thirdJson.has("HGWeChatPay")) {
                    val weChatPay = thirdJson.getJSONObject("HGWeChatPay").toString()
                    val hgWeChatPay = GsonUtil.fromJson(weChatPay, ThirdSdkConfig::class.java)
                    hgWeChatPay.appId?.let {
                        val data = mutableMapOf("appId" to it, "appSecret" to hgWeChatPay.appSecret)
                        ShareSdkManager.register("WeChatPay", data)
                        PayManager.register("WeChatPay", data)
                    }
                }
                if (thirdJson.has("HGWeiBoSDK")) {
                    val weiBoSDK = thirdJson.getJSONObject("HGWeiBoSDK").toString()
                    val hgWeiBoSDK = GsonUtil.fromJson(weiBoSDK, ThirdSdkConfig::class.java)
                    hgWeiBoSDK.appKey?.let {
                        ShareSdkManager.register(
                            "weibo",
                            mutableMapOf("appKey" to it, "redirectUrl" to hgWeiBoSDK.redirectUrl)
                        )
                    }
                }
                if (thirdJson.has("HGGeYan")) {
                    val geYan = thirdJson.getJSONObject("HGGeYan").toString()
                    val hgYan = GsonUtil.fromJson(geYan, ThirdSdkConfig::class.java)
                    ShareSdkManager.register(
                        "Geyan",
                        mutableMapOf("appId" to hgYan.appId, "appKey" to hgYan.appKey, "redirectUrl" to hgYan.redirectUrl)
                    )
                }
                if (thirdJson.has("HGUnifyPay")) {
                    val unifyPay = thirdJson.getJSONObject("HGUnifyPay").toString()
                    val hgUnifyPay = GsonUtil.fromJson(unifyPay, ThirdSdkConfig::class.java)
                    val data = mutableMapOf("appId" to hgUnifyPay.appId, "appSecret" to hgUnifyPay.appSecret)
                    PayManager.register("unify", data)
                }
            }
        }
        // Dynamic config comes before the tab pages because audit and hidden-tab decisions read
        // it; mainConfigParsed is posted only after the pages are built.
        obtainDynamicConfigFromCache()
        buildTabbarPages()
        mainConfigParsed.postValue(true)
        applyCustomHeader()
        cacheNewsDetailUrl()
        logger.logDebugTagged(TAG, "analyseMainConfig - end")
    }

    /**
     * Rebuilds pages from the current tab bar, dropping tabs that the dynamic config hides and
     * removing them from the tab bar itself.
     */
    private fun buildTabbarPages() {
        pages.clear()
        val itemsRemove = mutableListOf<Item>()
        val tabbar = AppStyleManager.getCurrentTabbar() ?: return
        // While the dynamic config reports isExamining 1, tabs marked closeInAudit 1 are dropped
        // before any other check.
        for (item in tabbar.items) {
            //tab栏审核隐藏
            if (dynamicConfig?.isExamining == 1 && item.closeInAudit == 1) {
                itemsRemove.add(item)
            } else {
                //运营隐藏tab
                val hiddenTabSign = dynamicConfig?.hiddenTabSign ?: ""
                // With hiddenTabSign "news,video" the string is split and tabs signed "news" or
                // "video" are dropped; without a comma the sign must match the whole string
                // exactly.
                when {
                    hiddenTabSign.isEmpty() -> Unit
                    hiddenTabSign.contains(",") -> {
                        val parts = hiddenTabSign.split(",")
                        if (parts.contains(item.sign)) {
                            itemsRemove.add(item)
                            continue
                        }
                    }
                    hiddenTabSign == item.sign -> {
                        itemsRemove.add(item)
                        continue
                    }
                }
                // Only tabs whose sign has an entry in configs get a page, and that entry must
                // contain "pageName"; a tab with no entry adds nothing here.
                configs[item.sign]?.let {
                    JSONObject(it).let { json ->
                        val pageInfo = PageInfo(
                            pageName = json.getString("pageName"),
                            sign = item.sign,
                            params = item.otherParamets
                        )
                        item.pageTransition?.let { transitionName ->
                            DebugLog.logger.logDebugTagged(TAG, "pageTransition: $transitionName")
                            pageInfo.pageTransition = PageTransition.fromName(transitionName, true)
                        }
                        DebugLog.logger.logDebugTagged(TAG, "dynamicConfig?.isExamining: ${dynamicConfig?.isExamining}, item.closeInAudit: ${item.closeInAudit}")
                        pages.add(pageInfo)
                    }
                }
                // 无标识但有外链的tab
                val isOutlinkTab = item.sign.isNullOrEmpty() && !item.outlink.isNullOrEmpty()
                // A tab with no sign but with an outlink gets a placeholder page with empty name
                // and sign and no transition.
                if (isOutlinkTab) {
                    pages.add(
                        PageInfo(
                            pageName = "",
                            sign = "",
                            pageTransition = PageTransition.none,
                            outlink = item.outlink
                        )
                    )
                }
            }
        }
        // Removal is deferred to after the loop so the items list is not changed while it is being
        // iterated.
        for (item in itemsRemove) {
            tabbar.items.remove(item)
        }
    }

    /**
     * Pushes referer and user-agent values from the main JSON into UserAgentProvider; the default
     * user agent is always set, to an empty string when basicInfo is missing.
     */
    private fun applyCustomHeader() {
        mainJson?.customHeader?.let {
            val referer = it.referer
            if (!referer.isNullOrBlank()) {
                UserAgentProvider.setReferer(referer)
            }
        }
        val version = mainJson?.basicInfo?.let {
            "m2oSmartCity_${it.companyId} LINGXI_${it.appId}_${it.appVersion}_${it.buildNumber}"
        } ?: ""
        UserAgentProvider.setDefaultUserAgent(version)

        // A non-blank custom user agent is set after the default, so it is the later of the two
        // values handed over.
        mainJson?.customHeader?.let {
            val userAgent = it.userAgent
            if (!userAgent.isNullOrBlank()) {
                UserAgentProvider.setCustomUserAgent(userAgent)
            }
        }
    }

    /**
     * Stores the joined host and path of the "newsDetail" api; newsDetailUrl keeps its old value
     * when the entry is missing.
     */
    private fun cacheNewsDetailUrl() {
        mainJson?.api?.let { apiJson ->
            (GsonUtil.getElement(apiJson, "newsDetail") as JsonObject?)?.let { element ->
                GsonUtil.fromJsonElement(element, Api::class.java).api?.let { api ->
                    newsDetailUrl = CacheUtils.joinUrl(api.host, api.path)
                }
            }
        }
    }

    /**
     * Prefers the stored dynamic config; only when none is stored is it fetched from the network.
     */
    @Throws(InterruptedException::class)
    private fun obtainDynamicConfigFromCache() {
        DebugLog.logger.logDebugTagged(TAG, "obtainDynamicConfigFromCache")
        // runBlocking makes the caller wait for the IO fetch, so analyseMainConfig continues only
        // after the dynamic config is stored or the fetch has failed.
        runBlocking {
            val cachedConfig = getStringCache("dynamic_config")
            if (cachedConfig.isNotEmpty()) {
                dynamicConfig = GsonUtil.fromJson(cachedConfig, DynamicConfigModel::class.java)
            } else {
                // A failed or non-JSON reply leaves dynamicConfig unset, as an empty one does.
                withContext(Dispatchers.IO) { runCatching { requestDynamicConfig() } }
            }
        }
    }

    /**
     * Synchronous fetch of the dynamic config; it must run off the main thread and throws on a
     * reply that is not a JSON object.
     */
    private fun requestDynamicConfig() {
        mainJson?.api?.let { apiJson ->
            (GsonUtil.getElement(apiJson, "dynamicConfig") as JsonObject?)?.let { element ->
                val api = GsonUtil.fromJsonElement(element, Api::class.java).api
                api?.let {
                    val url = CacheUtils.joinUrl(api.host, api.path)
                    val method = api.method ?: "GET"
                    val headers = emptyMap<String, String>()
                    // fetchSync blocks until the reply arrives, which is why
                    // obtainDynamicConfigFromCache wraps this in an IO context.
                    val result = ApiClient.fetchSync(url, method, headers)
                    val jo = JSONObject(result)
                    // Only a reply with a "result" object updates the dynamic config; anything
                    // else is logged and leaves it unchanged.
                    if (jo.has("result")) {
                        jo.optJSONObject("result")?.let {
                            val model = GsonUtil.fromJson(it.toString(), DynamicConfigModel::class.java)
                            storeDynamicConfig(model)
                        }
                    } else {
                        DebugLog.logger.logErrorTagged(TAG, "dynamic data error !!!")
                    }
                }
            }
        }
    }

    /**
     * Keeps the config in memory and persists it as JSON, so the next parse takes it from storage
     * instead of the network.
     */
    fun storeDynamicConfig(dynamic: DynamicConfigModel) {
        dynamicConfig = dynamic
        DebugLog.logger.logDebugTagged(TAG, "store dynamic config")
        DataRepository.save(Request("dynamic_config", storeValue = GsonUtil.toJson(dynamic)))
    }

    /**
     * Fetches the in-app ad from the "homeAD" api and posts it to homeAd; urls without an http or
     * https scheme are never requested.
     */
    fun requestHomeAd() {
        val logger = DebugLog.logger
        logger.logDebugTagged(
            TAG,
            "请求应用内广告"
        )
        mainJson?.api?.let { apiJson ->
            (GsonUtil.getElement(apiJson, "homeAD") as JsonObject?)?.let { element ->
                val api = GsonUtil.fromJsonElement(element, Api::class.java).api
                api?.let {
                    val url = CacheUtils.joinUrl(api.host, api.path)
                    logger.logWarnTagged(
                        TAG,
                        "请求应用内广告url:-------->$url"
                    )
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        val method = api.method ?: "GET"
                        val headers = emptyMap<String, String>()
                        ApiClient.requestString(
                            url,
                            method,
                            headers,
                            { result -> homeAd.postValue(GsonUtil.fromJson(result, AdvertisementBean::class.java)) },
                            { }
                        )
                    }
                }
            }
        }
    }

    /**
     * Asks the "init" api which parts have newer versions; config, news and theme are each handled
     * on their own, so any subset may update.
     */
    fun checkConfigUpdate() {
        val logger = DebugLog.logger
        logger.logDebugTagged(TAG, "开始检查配置更新---- start ------ ")
        mainJson?.api?.let { apiJson ->
            (GsonUtil.getElement(apiJson, "init") as JsonObject?)?.let { element ->
                val api = GsonUtil.fromJsonElement(element, Api::class.java).api
                api?.let {
                    val url = CacheUtils.joinUrl(api.host, api.path)
                    logger.logDebugTagged(TAG, "请求接口")
                    val method = api.method ?: "GET"
                    val headers = emptyMap<String, String>()
                    // Each handler only starts a download; the new config and theme take effect
                    // once their unzipped paths are read on a later start.
                    ApiClient.requestObject(
                        url,
                        method,
                        headers,
                        AppCheckConfigModel::class.java,
                        { result ->
                            result?.configs?.let { saveConfigs(it) }
                            result?.news?.let { saveNews(it) }
                            result?.theme?.let { downloadTheme(it.download_url) }
                        },
                        { }
                    )
                }
            }
        }
        logger.logDebugTagged(TAG, "开始检查配置更新---- end ------ ")
    }

    /**
     * Builds the header map for every request from login, device, main config, theme, location and
     * network state; entries whose value ends up blank are dropped.
     */
    fun buildRequestHeaders(): Map<String, String> {
        val headers = mutableMapOf<String, String>()
        // One millisecond timestamp is shared by X-API-TIMESTAMP and the signature so the server
        // can recompute it.
        val timestamp = System.currentTimeMillis().toString()
        //登录token
        headers["Member-User-Authorization"] = CommonMethods.getToken() ?: ""
        //用户信息
        val userJsonStr = CommonMethods.getUserInfoJson()
        if (!userJsonStr.isNullOrEmpty()) {
            JSONObject(userJsonStr).let {
                // Missing "id" or "member_nickname" keys give empty values, which the final filter
                // removes.
                val memberId = if (it.has("id")) it.getString("id") else ""
                val memberName = if (it.has("member_nickname")) it.getString("member_nickname") else ""
                headers["X-MEMBER-ID"] = memberId
                // The nickname is URL-encoded in UTF-8 so non-ASCII characters survive in a
                // header.
                headers["X-MEMBER-NAME"] = if (memberName.isEmpty()) "" else URLEncoder.encode(memberName, "UTF-8")
            }
        }
        // APP语言
        headers["X-LANGUAGE"] = CommonMethods.getCurrentLanguageSign()
        //手机型号
        headers["X-PHONE-MODELS"] = CacheUtils.getDeviceModel()
        //手机系统版本
        headers["X-DEVICE-VERSION"] = CacheUtils.getSystemVersion()
        //应用主题
        headers["X-APP-STYLE"] = AppStyleManager.getCurrentTabbar()?.sign ?: ""
        //UDID
        headers["X-DEVICE-ID"] = CacheUtils.getAppKey(BaseApplication.getInstance())
        //主配置信息
        mainJson?.basicInfo?.let {
            // This whole group is sent only once basicInfo is parsed; X-APP-NEWS-VERSION falls
            // back to basicInfo.newsInfoVersion while newsVersion is blank.
            headers["X-APP-ID"] = it.appId
            headers["X-COMPANY-ID"] = it.companyId.toString()
            headers["X-APP-VERSION"] = CacheUtils.getVersionName(BaseApplication.getInstance()) ?: ""
            headers["X-APP-CONFIG-VERSION"] = it.configVersion
            headers["X-APP-BUILDTYPE"] = it.buildType
            //设备类型
            headers["X-DEVICE-TYPE"] = "android"
            headers["X-APP-VERSIONCODE"] = CacheUtils.getVersionCode(BaseApplication.getInstance())
            //时间戳
            headers["X-API-TIMESTAMP"] = timestamp
            //User-Agent
            headers["User-Agent"] = UserAgentProvider.getUserAgent()
            //加密信息
            val signStr = "${it.appId}${it.appSecret}$timestamp"
            // The signature is the MD5 of appId, appSecret and the timestamp joined with no
            // separator, for example appId "a1", secret "s" and time "1700000000000" hash
            // "a1s1700000000000".
            val md5Str = Md5Utils.md5(signStr)
            headers["X-API-SIGNATURE"] = md5Str
            //新闻版本号
            headers["X-APP-NEWS-VERSION"] = if (newsVersion.isBlank()) it.newsInfoVersion else newsVersion
        }
        //请求referer
        if (!UserAgentProvider.getReferer().isBlank()) {
            headers["referer"] = UserAgentProvider.getReferer()
        }
        //主题id及版本号
        themeConfig?.let {
            headers["X-APP-THEME-VERSION"] = it.version.toString()
            headers["X-APP-THEME-ID"] = it.id.toString()
        }
        //位置信息
        LocationManager.getLocation()?.let {
            // Province, city and district are URL-encoded when non-empty; null or empty parts
            // become empty and are then dropped.
            it.address?.let { location ->
                headers["X-PROVINCE-NAME"] = location.province?.let { e ->
                    if (e.isEmpty()) "" else URLEncoder.encode(e, "UTF-8")
                } ?: ""
                headers["X-CITY-NAME"] = location.city?.let { e ->
                    if (e.isEmpty()) "" else URLEncoder.encode(e, "UTF-8")
                } ?: ""
                headers["X-DISTRICT-NAME"] = location.district?.let { e ->
                    if (e.isEmpty()) "" else URLEncoder.encode(e, "UTF-8")
                } ?: ""
            }
        }
        //渠道号
        headers["X-CHANNEL-ID"] = "hmas"
        //当前网络状态
        if (!isVersionChanged()) {
            // Skipped while isVersionChanged is true; otherwise the value is the net type followed
            // by "_" and the wifi name when wifi is connected and the name is not blank.
            val netType = NetUtils.getNetType(BaseApplication.getInstance())
            val wifiName = NetUtils.getWifiName(BaseApplication.getInstance())
                ?.takeIf { !it.isBlank() && NetworkUtils.isWifiConnected() }
                ?.let { "_$it" } ?: ""
            headers["X-NET-TYPE"] = "$netType$wifiName"
        }

        // Copying only non-blank values means a header such as the authorization token is left out
        // entirely instead of being sent empty.
        val finalHeaders = mutableMapOf<String, String>()
        headers.forEach { (key, value) ->
            if (!value.isBlank()) {
                finalHeaders[key] = value
            }
        }
        return finalHeaders
    }

    /**
     * Returns the value the repository's callback sets during read; if the callback has not run by
     * the time read returns, defValue is returned.
     */
    fun <R> getCachedValue(str: String, clazz: Class<R>, defValue: R): R {
        var result: R? = defValue
        DataRepository.read(
            Request(str),
            ResponseSpec(
                clazz,
                callback = { value -> result = value }
            )
        )
        // The cast accepts a null set by the callback, so R may end up null even when defValue is
        // not.
        return result as R
    }

    fun getStringCache(key: String): String {
        return getCachedValue(key, String::class.java, "")
    }

    /**
     * True when the installed version code differs from the one stored under this action's key, or
     * none is stored; an empty installed version always gives false.
     */
    fun needsPermissionUpdate(permissionAction: PermissionAction): Boolean {
        val version = CacheUtils.getVersionCode(BaseApplication.getInstance())
        val cacheVersion = getStringCache("${permissionAction}_version_code")
        if (version.isEmpty()) {
            return false
        }
        if (cacheVersion.isEmpty() || version != cacheVersion) {
            return true
        }
        return false
    }

    /**
     * With installed "120" and stored "120" the result is false; with stored "" or "119" it is
     * true; an empty installed version code always gives false.
     */
    fun isVersionChanged(): Boolean {
        val appVersion = CacheUtils.getVersionCode(BaseApplication.getInstance())
        val cacheVersion = getStringCache("version_code")
        if (appVersion.isEmpty()) {
            return false
        }
        if (cacheVersion.isEmpty().not() && appVersion == cacheVersion) {
            return false
        }
        return true
    }

    /**
     * Clears the first-installation flag set by clearLocalConfigs.
     */
    fun markFirstInstallation() {
        DataRepository.save(Request("application_first_installation", storeValue = false))
    }

    // 唯一化处理
    fun hashDownloadUrl(downloadUrl: String): String {
        // Appending the package name makes the same url hash differently in each app package.
        return Md5Utils.md5(
            downloadUrl + BaseApplication.getInstance().packageName
        )
    }

    /**
     * Downloads the news package into the files dir, unzips it into its "news" folder and only
     * then runs onUnzipped.
     */
    private fun downloadNews(
        newsUrl: String,
        onUnzipped: () -> Unit
    ) {
        val cacheDir = BaseApplication.getInstance().filesDir.absolutePath
        val newsFileName = "news"
        downloadWithUrl(newsUrl, cacheDir, newsFileName) { file ->
            unzipNews(file.absolutePath, cacheDir, newsFileName)
            onUnzipped()
        }
    }

    // The version counts as current only once its package is unzipped, so a failed one is fetched again.
    private fun saveNews(news: News) {
        downloadNews(
            newsUrl = news.download_url
        ) {
            this.newsVersion = news.version
            // Stored with a leading "v", while the in-memory newsVersion keeps the bare version
            // sent in headers.
            DataRepository.save(Request("version_news", storeValue = "v" + news.version))
        }
    }

    /**
     * Downloads launch images that are new or missing on disk and posts launchDownloadDone true
     * when all pending ones are present, false when every one has finished but some failed.
     */
    fun downloadLaunchAds(
        remoteLaunches: List<Launch>,
        localLaunches: List<Launch>,
        targetDir: String
    ) {
        downloadingLaunches.clear()
        // A remote launch is pending when no local launch has the same url or its hashed file is
        // absent from targetDir.
        val pendingList =
            remoteLaunches.filter { remote ->
                val localItem = localLaunches.find { local -> local.url == remote.url }
                localItem == null || !ImageSaver.isFileExists(
                    ImageSaver.getFilePath(
                        targetDir,
                        buildHashedFileName(remote.url)
                    )
                )
            }
        downloadingLaunches.addAll(pendingList.toList())
        if (downloadingLaunches.size == 0) {
            DebugLog.logger.logDebugTagged(TAG, "启动广告---没有新启动广告需要下载的")
            return
        }
        DebugLog.logger.logDebugTagged(TAG, "启动广告---开始下载启动广告的个数：${downloadingLaunches.size}")
        // Atomic counters because download callbacks may arrive on other threads while the loop is
        // still counting.
        val successCount = AtomicInteger(0)
        val failCount = AtomicInteger(0)
        downloadingLaunches.forEach { launch ->
            val launchFileName = buildHashedFileName(launch.url)
            if (!ImageSaver.isFileExists(ImageSaver.getFilePath(targetDir, launchFileName))) {
                val launchUrl = launch.url
                // Each callback checks the totals: with 3 pending, 3 successes post true, while 2
                // successes and 1 failure post false.
                DataRepository.load(
                    Request(
                        launchUrl,
                        returnSource = true
                    ),
                    ResponseSpec(
                        File::class.java,
                        mapper = DownloadFileFunction(targetDir, launchFileName),
                        callback = { file ->
                            if (file != null) successCount.incrementAndGet() else failCount.incrementAndGet()
                            if (successCount.get() == downloadingLaunches.size) {
                                launchDownloadDone.postValue(true)
                            } else if (successCount.get() + failCount.get() == downloadingLaunches.size) {
                                launchDownloadDone.postValue(false)
                            }
                        },
                        savePath = targetDir,
                        saveName = launchFileName,
                    ),
                    DataSource.Network
                )
            } else {
                // A pending launch whose file already exists counts as an immediate success, so a
                // list where all files exist posts true without any download.
                successCount.incrementAndGet()
                DebugLog.logger.logDebugTagged(TAG, "启动广告---已存在 fileName = $launchFileName")
                if (successCount.get() == downloadingLaunches.size) {
                    DebugLog.logger.logWarnTagged(TAG, "启动广告---所有下载任务全部完成!")
                    launchDownloadDone.postValue(true)
                    return@forEach
                }
                // Posts false from this branch when a download has already failed by the time an
                // existing file is counted.
                if (failCount.get() > 0) {
                    DebugLog.logger.logWarnTagged(TAG, "启动广告---下载成功个数 = ${successCount.get()}  下载失败个数 = ${failCount.get()} !")
                    launchDownloadDone.postValue(false)
                }
            }
        }
    }

    /**
     * The millisecond timestamp names both the downloaded file and its unzip folder, so each
     * bundle lands in a fresh directory.
     */
    private fun downloadConfigAsync(downloadUrl: String) {
        val configPath = getRemoteConfigDir()
        val timestamp = System.currentTimeMillis().toString()
        downloadWithUrl(downloadUrl, configPath, timestamp) { file ->
            unzipRemoteConfigs(file.absolutePath, configPath, timestamp)
        }
    }

    /**
     * Same scheme as downloadConfigAsync, under the theme directory.
     */
    private fun downloadTheme(downloadUrl: String) {
        val themePath = getThemeDir()
        val timestamp = System.currentTimeMillis().toString()
        downloadWithUrl(downloadUrl, themePath, timestamp) { file ->
            unzipThemeConfig(file.absolutePath, themePath, timestamp)
        }
    }

    /**
     * Cached after the first call; the directory is only created on a call that finds the cache
     * empty.
     */
    fun getRemoteConfigDir(): String {
        val configDir: String
        if (!TextUtils.isEmpty(remoteConfigDir)) {
            configDir = remoteConfigDir!!
        } else {
            configDir = BaseApplication.getInstance().filesDir.absolutePath + File.separator + "RemoteConfigs"
            val configFile = File(configDir)
            if (!configFile.exists()) {
                configFile.mkdirs()
            }
            remoteConfigDir = configDir
        }
        return configDir
    }

    /**
     * The version is stored right away, while the bundle download and the path update finish
     * later.
     */
    private fun saveConfigs(configs: Configs) {
        downloadConfigAsync(configs.config_url)
        DataRepository.save(Request("version_config", storeValue = configs.version))
    }

    private fun unzipNews(fileName: String, cacheDir: String, newsFileName: String) {
        DebugLog.logger.logDebugTagged(TAG, "unzipNews")
        ImageSaver.unzip(fileName, "$cacheDir${File.separator}$newsFileName")
        val newsPath = "file://$cacheDir${File.separator}$newsFileName${File.separator}"
        DataRepository.save(Request("current_news_path", storeValue = newsPath))
    }

    /**
     * Loads theme.json from the stored theme directory; a missing or unreadable file clears the
     * stored path so later starts stop trying it.
     */
    fun loadThemeFromFile() {
        themeConfigDir.takeIf { it.isNullOrEmpty().not() }
            ?.let { dir ->
                DataRepository.load(
                    Request("${dir}${File.separator}theme.json"),
                    ResponseSpec(
                        ThemeConfigModel::class.java,
                        callback = { result -> if (result == null) clearThemePath() else applyThemeConfig(result) }
                    ),
                    DataSource.File
                )
            }
    }

    private fun clearThemePath() {
        DataRepository.save(Request("current_theme_path", storeValue = ""))
    }

    fun addMainConfigListener(observer: (Boolean) -> Unit) {
    }

    /**
     * Stores the unzipped folder as current_config_path, which readCurrentConfigPath loads on the
     * next start.
     */
    private fun unzipRemoteConfigs(fileName: String, cacheDir: String, configFileName: String) {
        DebugLog.logger.logDebugTagged(TAG, "unzipRemoteConfigs")
        ImageSaver.unzip(fileName, "$cacheDir${File.separator}${configFileName}")
        val configPath = "$cacheDir${File.separator}$configFileName"
        DataRepository.save(Request("current_config_path", storeValue = configPath))
    }

    private fun unzipThemeConfig(fileName: String, cacheDir: String, themeFileName: String) {
        DebugLog.logger.logDebugTagged(TAG, "unzipThemeConfig")
        ImageSaver.unzip(fileName, "$cacheDir${File.separator}$themeFileName")
        val themePath = "$cacheDir${File.separator}$themeFileName"
        DataRepository.save(Request("current_theme_path", storeValue = themePath))
    }

    /**
     * Downloads url on the IO scheduler into targetDir under the name key; callbackHandler runs
     * only when a file results, so failures end silently.
     */
    private fun downloadWithUrl(url: String, targetDir: String, key: String, callbackHandler: (File) -> Unit) {
        DebugLog.logger.logDebugTagged(TAG, "downloadWithUrl: $url")
        val scheduler = Schedulers.io()
        val request = Request(
            url,
            subscriberOn = scheduler,
            returnSource = true
        )
        DataRepository.load(
            request,
            ResponseSpec(
                File::class.java,
                mapper = DownloadFileFunction(targetDir, key),
                callback = { file -> file?.let(callbackHandler) },
                savePath = targetDir,
                saveName = key,
            ),
            DataSource.Network
        )
    }

    /**
     * Font, theme and global directories share one pattern: the path is cached after the first
     * call and created only then.
     */
    fun getFontDir(): String {
        val dir: String
        if (!TextUtils.isEmpty(fontDir)) {
            dir = fontDir!!
        } else {
            dir = BaseApplication.getInstance().filesDir.absolutePath + File.separator + "font"
            val file = File(dir)
            if (!file.exists()) {
                file.mkdirs()
            }
            fontDir = dir
        }
        return dir
    }

    fun getThemeDir(): String {
        val dir: String
        if (!TextUtils.isEmpty(themeDir)) {
            dir = themeDir!!
        } else {
            dir = BaseApplication.getInstance().filesDir.absolutePath + File.separator + "theme"
            val file = File(dir)
            if (!file.exists()) {
                file.mkdirs()
            }
            themeDir = dir
        }
        return dir
    }

    fun getGlobalDir(): String {
        val dir: String
        if (!TextUtils.isEmpty(globalDir)) {
            dir = globalDir!!
        } else {
            dir = BaseApplication.getInstance().filesDir.absolutePath + File.separator + "global"
            val file = File(dir)
            if (!file.exists()) {
                file.mkdirs()
            }
            globalDir = dir
        }
        return dir
    }

    /**
     * Rebuilt and created when absent on every call; no path is cached.
     */
    fun getApkDir(): String {
        val dir = BaseApplication.getInstance().filesDir.absolutePath + File.separator + "apk"
        val file = File(dir)
        if (!file.exists()) {
            file.mkdirs()
        }
        return dir
    }

    /**
     * mkdirs is called every time and does nothing when the directory already exists.
     */
    fun getDownloadPath(): String {
        val dir = BaseApplication.getInstance().filesDir.absolutePath + File.separator + "download"
        File(dir).mkdirs()
        return dir
    }

    /**
     * Switches the launcher icon to an alternate icon whose time window contains now, or back to
     * the default icon when none does; nothing happens while mainJson is null.
     */
    fun checkAppIconUpdate(context: Context) {
        val logger = DebugLog.logger
        logger.logDebugTagged(
            TAG,
            "查看应用图标是否需要更新"
        )
        mainJson?.let {
            var isValid = false
            it.alternateIcons?.forEach { icon ->
                val currentTime = System.currentTimeMillis() / 1000
                logger.logDebugTagged(
                    TAG,
                    "图标生效时间${icon.startTime} - ${icon.endTime},   当前时间${currentTime}"
                )
                // Both bounds are exclusive and in seconds; when several icons are active, each is
                // applied in turn and the last one stays.
                if (currentTime > icon.startTime.toLong() && currentTime < icon.endTime.toLong()) {
                    isValid = true
                    setAppIcon(context, "com.zenbefen.android.mod_home.${icon.sign}")
                }
            }
            // Reverting happens only when no icon is active and the current component is not
            // already the default.
            if (!isValid && currentComponentName != "com.zenbefen.android.mod_home.alternateIcon") {
                setAppIcon(context, "com.zenbefen.android.mod_home.alternateIcon")
            }
        }
    }

    /**
     * Only a different component triggers the switch, and the new name is kept in memory and
     * persisted so the next start compares against it.
     */
    private fun setAppIcon(context: Context, componentName: String) {
        if (currentComponentName != componentName) {
            DebugLog.logger.logDebugTagged(
                TAG,
                "更新应用图标"
            )
            // 切换应用图标
            DisplayUtils.changeAppIcon(context, currentComponentName, componentName)
            currentComponentName = componentName
            DataRepository.save(Request("current_application_icon_name", storeValue = componentName))
        }
    }

    /**
     * Applies the theme only inside its exclusive start and end window; a theme of type "GRAY"
     * also supplies grayValidRange.
     */
    private fun applyThemeConfig(themeConfig: ThemeConfigModel?) {
        themeConfig?.let {
            val currentTimestamp = System.currentTimeMillis() / 1000
            if (currentTimestamp > it.startTime && currentTimestamp < it.endTime) {
                this.themeConfig = it
                if (it.type == "GRAY") {
                    grayValidRange = this.themeConfig!!.validRange
                }
            }
        }
    }

    /**
     * Picks one alternate icon at random and applies it; false when the list is missing or empty
     * or the switch throws.
     */
    fun applyRandomAlternateIcon(context: Context): Boolean =
        mainJson?.alternateIcons?.takeIf { icons -> icons.isNotEmpty() }?.let { icons ->
            try {
                val randomIcon = icons[icons.indices.random()]
                setAppIcon(context, "com.zenbefen.android.mod_home.${randomIcon.sign}")
                true
            } catch (ex: Exception) {
                false
            }
        } ?: false

    // The call forms used by the rest of the code
    fun getMainJsonModel() = mainJson
    /**
     * Several of these names return the same configs map instance, so changes through one are seen
     * through all.
     */
    fun getConfigs() = configs
    fun getConfigCache() = configs
    fun getConfigMap() = configs
    fun getPageConfigs() = configs
    fun getPages() = pages
    fun getThemeConfig() = themeConfig
    fun getThemeResourcePath() = themeConfigDir
    fun getDynamicConfig() = dynamicConfig
    fun getGrayConfig() = grayValidRange
    fun getInstallPermissionGranted() = installPermissionGranted
    fun getMainConfigParsed() = mainConfigParsed
    fun getString(key: String) = getStringCache(key)
    fun getFontPath() = getFontDir()
    fun getImagePath() = getGlobalDir()
    fun getResourcePath(): String? = getStringCache("current_config_path")
    fun getFileName(url: String) = hashDownloadUrl(url)
    fun getHmasHeaders() = buildRequestHeaders()
    fun randomAlternateIcon(context: Context) = applyRandomAlternateIcon(context)
    /**
     * Rebuilds pages from the current tab bar and dynamic config without reparsing the main JSON.
     */
    fun refreshConfig() = buildTabbarPages()

    /** Asks the server for a newer config and news bundle now; they apply on the next start. */
    fun requestLatestConfig(callback: (Any?) -> Unit) {
        // The callback runs as soon as the request has been started, not when its reply arrives.
        checkConfigUpdate()
        callback(true)
    }

    /** The cleared directories are made again on their next use. */
    fun onCacheCleared() {
        remoteConfigDir = null
        globalDir = null
        themeDir = null
        fontDir = null
    }
}
