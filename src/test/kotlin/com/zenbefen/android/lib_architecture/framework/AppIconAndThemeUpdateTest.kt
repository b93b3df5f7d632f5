/*
 * Starts ConfigCenter from a config written as if downloaded, with its hosts pointed at a local
 * ApiServer that serves a fresh copy of the server data. It then checks the launcher alias chosen
 * from the alternate icons' time windows, and a theme fetched by the update check. Each test gets
 * its own server and data copy. stop shuts the server down and clears the process-wide theme
 * fields so later tests start without a theme.
 */
package com.zenbefen.android.lib_architecture.framework

import launch.interceptor.awaitMain
import android.content.Intent
import android.os.Looper
import app.report.DataRepository
import launch.interceptor.serverDataCopy
import net.rentarex.Request
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ApiServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppIconAndThemeUpdateTest {
    private val app = RuntimeEnvironment.getApplication()
    private val data = serverDataCopy()
    private val server = ApiServer(data).start()

    @After
    fun stop() {
        server.stop()
        ConfigCenter::class.java.getDeclaredField("themeConfig").apply { isAccessible = true }.set(null, null)
        ConfigCenter.themeConfigDir = null
    }

    /** Starts with the asset config (hosts on the stand-in server, [icons] as its alternateIcons) as a downloaded one. */
    @Suppress("DEPRECATION")
    private fun start(icons: String = "[]") {
        val configs = JSONObject(File("src/main/assets/configs").readText().replace("http://localhost:8808", server.url))
        // The configs file is a JSON object whose "main" entry is itself a JSON string, so main is
        // parsed, given alternateIcons and written back as a string.
        configs.put("main", JSONObject(configs.getString("main")).put("alternateIcons", JSONArray(icons)).toString())
        val dir = File(app.filesDir, "RemoteConfigs/base").apply { mkdirs() }
        File(dir, "configs").writeText(configs.toString())
        // Pointing current_config_path at this folder makes initConfigs read the file written
        // above as the current config.
        DataRepository.save(Request("current_config_path", storeValue = dir.path))
        // Saving the running version code keeps the start from treating it as a version change,
        // which would clear the cached config.
        DataRepository.save(Request("version_code", storeValue = app.packageManager.getPackageInfo(app.packageName, 0).versionCode.toString()))
        ConfigCenter.initConfigs()
    }

    @Test
    fun theLauncherIconIsTheAliasOfTheIconInItsTimeWindowAndTheDefaultAfterIt() {
        val now = System.currentTimeMillis() / 1000
        // Times are in seconds. The first pass ends the window ten minutes ahead, so now falls
        // inside it and festival is the launcher alias. The second pass ended it a minute ago, so
        // the default alternateIcon alias takes over.
        for ((end, alias) in listOf(now + 600 to "festival", now - 60 to "alternateIcon")) {
            start("""[{"sign":"festival","startTime":"${now - 600}","endTime":"$end"}]""")

            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            // Exactly one launcher activity must be enabled: the alias expected for that pass.
            assertEquals(listOf("com.zenbefen.android.mod_home.$alias"), app.packageManager.queryIntentActivities(launcher, 0).map { it.activityInfo.name })
        }
    }

    @Test
    fun aThemeTheUpdateCheckOffersIsDownloadedAndUsedOnTheNextStart() {
        File(data, "init.json").writeText("""{"theme": {"download_url": "{server}/bundles/theme", "version": "1"}}""")
        start()
        // checkConfigUpdate runs in the background, and a saved current_theme_path is the sign
        // that the offered theme was fetched and stored.
        ConfigCenter.checkConfigUpdate()
        awaitMain { DataRepository.get("current_theme_path", String::class.java, "").isNotEmpty() }

        // The second start reads that path and must load theme 1 with its images, then send its
        // version in the request headers.
        start()
        awaitMain { ConfigCenter.themeConfig != null }
        assertEquals("1", ConfigCenter.themeConfig?.id)
        assertTrue(File(ConfigCenter.themeConfigDir, "image/home_selected.png").isFile)
        assertEquals("1", ConfigCenter.buildRequestHeaders()["X-APP-THEME-VERSION"])
    }
}
