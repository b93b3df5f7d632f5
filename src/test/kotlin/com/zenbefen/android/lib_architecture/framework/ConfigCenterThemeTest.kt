/*
 * Checks ConfigCenter's signed headers on network loads, the theme chosen at start from the saved
 * theme folder by its time window, and the random alternate icon. The local ApiServer serves an
 * empty temporary folder, so only its record of received headers matters. start saves the running
 * version code, clears initialized, then runs init and initConfigs in that order. stop clears the
 * theme fields ConfigCenter keeps for the whole process.
 */
package com.zenbefen.android.lib_architecture.framework

import launch.interceptor.awaitMain
import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Looper
import app.common.Md5Utils
import app.report.DataRepository
import com.zenbefen.android.lib_architecture.model.AlternateIcon
import data.DataSource
import net.rentarex.ResponseSpec
import net.rentarex.Request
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
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class ConfigCenterThemeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = ApiServer(Files.createTempDirectory("api").toFile()).start()

    @After
    fun stop() {
        server.stop()
        // The theme is process-wide: later tests start without one.
        listOf("themeConfig", "grayValidRange").forEach { ConfigCenter::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
        ConfigCenter.themeConfigDir = null
    }

    @Suppress("DEPRECATION")
    private fun start() {
        DataRepository.save(Request("version_code", storeValue = app.packageManager.getPackageInfo(app.packageName, 0).versionCode.toString()))
        ConfigCenter.initialized = false
        ConfigCenter.init()
        ConfigCenter.initConfigs()
    }

    @Test
    fun requestsCarryTheConfigHeaders() {
        start()
        // The path has no file on the server; only the headers the request carried are checked, so
        // the callback does nothing.
        DataRepository.load(Request("${server.url}/none"), ResponseSpec(String::class.java, callback = {}), DataSource.Network)
        awaitMain { server.headers.isNotEmpty() }

        // Upper-casing the names makes the lookups independent of the case in which the HTTP layer
        // sends header names.
        val sent = server.headers.last().mapKeys { it.key.uppercase() }
        assertEquals("hmas", sent["X-APP-ID"])
        assertEquals("android", sent["X-DEVICE-TYPE"])
        assertEquals(Md5Utils.md5("hmassecret" + sent["X-API-TIMESTAMP"]), sent["X-API-SIGNATURE"])
    }

    @Test
    fun aThemeInItsTimeWindowIsLoadedAtStartAndSetsTheGrayRange() {
        val now = System.currentTimeMillis() / 1000
        val dir = File(app.filesDir, "theme/1").apply { mkdirs() }
        // Times are in seconds. Theme "2" starts a minute ahead, so it is not yet valid and its
        // gray range never appears. Theme "1" started a minute ago and ends ten minutes ahead, so
        // it loads and sets the gray global to "1".
        for ((name, start) in listOf("2" to now + 60, "1" to now - 60)) {
            File(dir, "theme.json").writeText("""{"id":"$name","startTime":$start,"endTime":${now + 600},"type":"GRAY","validRange":{"global":"$name"}}""")
            DataRepository.save(Request("current_theme_path", storeValue = dir.path))
            start()
            awaitMain { ConfigCenter.getGrayConfig()?.global == name }
            // The wait above only comes true for theme "1"; this line checks that outcome for both
            // passes.
            assertEquals(name == "1", ConfigCenter.getGrayConfig()?.global == name)
        }

        // With the theme file gone, the next start must clear the saved theme path.
        File(dir, "theme.json").delete()
        start()
        awaitMain { DataRepository.get("current_theme_path", String::class.java, "x").isEmpty() }
        assertEquals("", DataRepository.get("current_theme_path", String::class.java, "x"))
    }

    @Test
    fun aRandomAlternateIconEnablesItsAliasAndIsKept() {
        start()
        // With a single alternate icon, the random pick can only be festival.
        ConfigCenter.mainJson!!.alternateIcons = listOf(AlternateIcon(sign = "festival"))

        assertTrue(ConfigCenter.randomAlternateIcon(app))

        val name = "com.zenbefen.android.mod_home.festival"
        assertEquals(name, DataRepository.get("current_application_icon_name", String::class.java, ""))
        // The alias must be enabled in the package manager, not only recorded in the store.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(ComponentName(app, name)))
    }
}
