/*
 * Tests ConfigCenter's start and update paths. Each test uses the asset config, or a downloaded
 * copy whose hosts point at a local ApiServer serving that test's copy of the server data. A start
 * builds mainJson, the tab pages, the user agent and signed request headers, and the dynamic
 * config or stored hidden tab signs prune the pages. checkConfigUpdate fetches newer config and
 * news bundles for the next initConfigs, ads are fetched and filtered by time window, and a
 * version change drops the cached config. reset clears shared state before and after every test.
 */
package com.zenbefen.android.lib_architecture.framework

import launch.interceptor.awaitMain
import android.os.Looper
import app.common.AppStyleManager
import app.common.Md5Utils
import app.config.UserAgentProvider
import app.report.DataRepository
import com.zenbefen.android.lib_architecture.model.Launch
import launch.interceptor.serverDataCopy
import net.rentarex.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ApiServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ConfigCenterTest {
    private val app = RuntimeEnvironment.getApplication()
    private val data = serverDataCopy()
    private val server = ApiServer(data).start()

    @Before
    @After
    fun reset() {
        AppStyleManager.cachedTabbar = null
        ConfigCenter.dynamicConfig = null
        ConfigCenter.launchDownloadDone.value = null
        ConfigCenter.homeAd.value = null
    }

    @After
    fun stop() = server.stop()

    /** A downloaded config (the asset's, with its hosts on the stand-in server) as the current one. */
    private fun useServerConfig() {
        val dir = File(app.filesDir, "RemoteConfigs/base").apply { mkdirs() }
        // Only the hosts change: every occurrence of the asset's local address becomes the
        // server's URL.
        File(dir, "configs").writeText(File("src/main/assets/configs").readText().replace("http://localhost:8808", server.url))
        DataRepository.save(Request("current_config_path", storeValue = dir.path))
        sameVersion()
    }

    /** The app version the store saw last is this one, so nothing is cleared at start. */
    @Suppress("DEPRECATION")
    private fun sameVersion() =
        DataRepository.save(Request("version_code", storeValue = app.packageManager.getPackageInfo(app.packageName, 0).versionCode.toString()))

    @Test
    fun startLoadsTheAssetConfigAndBuildsPagesAgentAndHeaders() {
        // No downloaded config path is saved here, so the asset config is what gets loaded.
        ConfigCenter.initConfigs()

        assertEquals("hmas", ConfigCenter.mainJson?.basicInfo?.appId)
        assertEquals(listOf("home", "mine"), ConfigCenter.pages.map { it.sign })
        assertEquals("m2oSmartCity_1 LINGXI_hmas_1.0.0_1", UserAgentProvider.getUserAgent())
        val headers = ConfigCenter.buildRequestHeaders()
        assertEquals("hmas", headers["X-APP-ID"])
        // The signature must be the MD5 of the fixed string "hmassecret" followed by the
        // X-API-TIMESTAMP value from the same header map, so it changes with every timestamp.
        assertEquals(Md5Utils.md5("hmassecret" + headers["X-API-TIMESTAMP"]), headers["X-API-SIGNATURE"])
        assertEquals("android", headers["X-DEVICE-TYPE"])
    }

    @Test
    fun dynamicConfigHidesTabsAndANewerBundleIsUsedOnTheNextStart() {
        // The server answers the dynamic config with isExamining 1 and no hidden sign, which must
        // leave only the home page.
        File(data, "dynamicConfig.json").writeText("""{"result":{"isExamining":1,"hiddenTabSign":""}}""")
        useServerConfig()
        // Resetting the process-wide initialized flag lets init run its start steps, including the
        // dynamic config request, again.
        ConfigCenter.initialized = false
        ConfigCenter.init()
        assertEquals(listOf("home"), ConfigCenter.pages.map { it.sign })

        ConfigCenter.checkConfigUpdate()
        // Both conditions must hold: a news path is saved, and the config path has moved off the
        // base folder to the newly fetched bundle.
        awaitMain { DataRepository.get("current_news_path", String::class.java, "").isNotEmpty() &&
                !DataRepository.get("current_config_path", String::class.java, "").endsWith("base") }
        // Header names are matched ignoring case, and the update request must carry the app id.
        assertEquals("hmas", server.headers.last().entries.first { it.key.equals("X-APP-ID", true) }.value)

        // Clearing the cached tab bar and the news version makes initConfigs rebuild both from the
        // new bundles instead of keeping the old values.
        AppStyleManager.cachedTabbar = null
        ConfigCenter.newsVersion = ""
        ConfigCenter.initConfigs()
        assertEquals("2", ConfigCenter.mainJson?.basicInfo?.configVersion)
        assertEquals("2", ConfigCenter.newsVersion)
        assertTrue(File(app.filesDir, "news/zhengwen/index.html").exists())

        // The dynamic config from the first start still prunes the new bundle's pages.
        assertEquals(listOf("home"), ConfigCenter.pages.map { it.sign })
    }

    @Test
    fun hiddenTabSignsHideTheirTabs() {
        sameVersion()
        // Two passes. In the first, "x,mine" is split on commas: x matches no page and mine is
        // hidden. In the second, "home" alone hides home.
        for ((hidden, shown) in listOf("x,mine" to listOf("home"), "home" to listOf("mine"))) {
            DataRepository.save(Request("dynamic_config", storeValue = """{"isExamining":0,"hiddenTabSign":"$hidden"}"""))
            // Cleared on each pass so the tabs are rebuilt from the dynamic_config just stored.
            AppStyleManager.cachedTabbar = null
            ConfigCenter.initConfigs()
            assertEquals(shown, ConfigCenter.pages.map { it.sign })
        }
    }

    @Test
    fun splashAndHomeAdsAreFetchedAndTheirFilesKeptForTheirTimeWindow() {
        useServerConfig()
        ConfigCenter.initConfigs()
        ConfigCenter.prefetchSplashAd()
        ConfigCenter.requestHomeAd()
        // Both requests finish asynchronously; the wait ends once the splash files are downloaded
        // and a home ad has arrived.
        awaitMain { ConfigCenter.launchDownloadDone.value == true && ConfigCenter.homeAd.value != null }

        assertEquals(listOf("${server.url}/images/launch.png"), ConfigCenter.getSplashLaunches(false).map { it.url })

        val now = System.currentTimeMillis() / 1000
        // Times are in seconds: kept is valid from a minute ago to a minute ahead, and expired
        // ended a minute ago. missing has no times but points at a file that was never downloaded.
        val kept = Launch(0).apply { parse("""{"url":"${server.url}/images/launch.png","start_time":${now - 60},"end_time":${now + 60}}""") }
        val expired = Launch(0).apply { parse("""{"url":"${server.url}/images/launch.png","end_time":${now - 60}}""") }
        val missing = Launch(0).apply { parse("""{"url":"${server.url}/images/other.png"}""") }
        // kept with expired gives one launch, so the expired one is dropped. kept with missing
        // gives none, so one absent file empties the whole result.
        assertEquals(1, ConfigCenter.filterValidLaunches(listOf(kept, expired)).size)
        assertTrue(ConfigCenter.filterValidLaunches(listOf(kept, missing)).isEmpty())
        // With isDelete the expired launch's file, named by hashing its URL inside the advert
        // folder, is deleted in the background.
        ConfigCenter.filterValidLaunches(listOf(expired), isDelete = true)
        val file = File(ConfigCenter.getAdvertDir(), ConfigCenter.buildHashedFileName(expired.url))
        awaitMain { !file.exists() }
        assertFalse(file.exists())
    }

    @Test
    fun aVersionChangeClearsTheCachedConfig() {
        useServerConfig()
        // A stored version code of "-1" cannot match the installed one, so a version change is
        // reported.
        DataRepository.save(Request("version_code", storeValue = "-1"))
        assertTrue(ConfigCenter.isVersionChanged())

        ConfigCenter.initConfigs()

        // The start clears the saved config path and falls back to the asset config, whose init
        // host is still the unreplaced local address.
        assertEquals("", DataRepository.get("current_config_path", String::class.java, "x"))
        assertEquals("http://localhost:8808", ConfigCenter.mainJson?.api?.getAsJsonObject("init")?.getAsJsonObject("api")?.get("host")?.asString)
        // The new version code is saved later, after which no change is reported.
        awaitMain { !ConfigCenter.isVersionChanged() }
        assertFalse(ConfigCenter.isVersionChanged())
    }

    @Test
    fun aNonJsonDynamicConfigReplyStillBuildsThePages() {
        // With the JSON reply removed, the server returns a non-JSON body, and the start must
        // still build both pages as if nothing were hidden.
        File(data, "dynamicConfig.json").delete()
        File(data, "dynamicConfig").writeText("busy")
        useServerConfig()
        // Emptying pages first shows that the two pages come from this start and not from an
        // earlier test.
        ConfigCenter.pages.clear()
        ConfigCenter.initConfigs()
        assertEquals(listOf("home", "mine"), ConfigCenter.pages.map { it.sign })
    }

    @Test
    fun aFailedNewsDownloadKeepsTheOldNewsVersion() {
        // The update offers a news bundle at a URL for which the server has no file.
        File(data, "init.json").writeText("""{"news": {"download_url": "{server}/bundles/none", "version": "3"}}""")
        useServerConfig()
        ConfigCenter.initConfigs()
        ConfigCenter.checkConfigUpdate()
        // The wait ends once the bundle request was made; the news version must then still be
        // unsaved.
        awaitMain { server.requests.any { it.contains("bundles/none") } }
        assertEquals("", DataRepository.get("version_news", String::class.java, ""))
    }
}
