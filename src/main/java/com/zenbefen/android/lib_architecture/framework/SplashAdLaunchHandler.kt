/*
 * Parses a splash ad response into AdvertisementBean and turns its launch field into a list of
 * Launch objects. It does the same for the previously cached response, then passes both lists and
 * the advert directory to ConfigCenter.downloadLaunchAds. Afterwards the new bean is saved as the
 * SPLASH_AD_CONTENT cache entry, so the next call reads it as the old configuration.
 */
package com.zenbefen.android.lib_architecture.framework

import com.zenbefen.android.lib_architecture.model.AdvertisementBean
import com.zenbefen.android.lib_architecture.model.Launch
import app.debuglog.DebugLog
import app.report.DataRepository
import net.rentarex.Request
import app.common2.GsonUtil

/**
 * 启动广告配置处理
 */
object SplashAdLaunchHandler : (String) -> Unit {
    override fun invoke(result: String) {
        handleSplashAdResult(result)
    }

    private fun handleSplashAdResult(result: String) {
        val gson = GsonUtil
        val bean = gson.fromJson(result, AdvertisementBean::class.java)
        var launchObj = bean?.launch

        //获取缓存中广告配置
        val oldBean = gson.fromJson(ConfigCenter.getStringCache("SPLASH_AD_CONTENT"), AdvertisementBean::class.java)
        val advertDir = ConfigCenter.getAdvertDir()
        val arrayList = ArrayList<Launch>()
        try {
            // launch may arrive as a Map (one entry) or as a List (several entries); each entry is
            // serialized back to JSON and parsed into a Launch, and any other value, null
            // included, adds nothing.
            if (launchObj is Map<*, *>) {
                val launch = Launch(0)
                launch.parse(gson.toJson(launchObj))
                arrayList.add(launch)
            } else if (launchObj is List<*>) {
                launchObj.forEachIndexed { _, item ->
                    val launch = Launch(0)
                    launch.parse(gson.toJson(item))
                    arrayList.add(launch)
                }
            }
            val arrayList2 = ArrayList<Launch>()
            var launchOldBean = oldBean?.launch
            if (launchOldBean is Map<*, *>) {
                val launch = Launch(0)
                launch.parse(gson.toJson(launchOldBean))
                arrayList2.add(launch)
            } else if (launchOldBean is List<*>) {
                launchOldBean.forEachIndexed { _, item ->
                    val launch = Launch(0)
                    launch.parse(gson.toJson(item))
                    arrayList2.add(launch)
                }
            }
            ConfigCenter.apply {
                downloadLaunchAds(arrayList,arrayList2,advertDir)
            }
        } catch (e: Exception) {

        }
        // Parse or download failures are swallowed above, and the new response is still cached
        // here.
        DebugLog.info("ConfigCenter", "启动广告---更新启动广告缓存")
        DataRepository.save(Request("SPLASH_AD_CONTENT", storeValue = gson.toJson(bean)))
    }

}
