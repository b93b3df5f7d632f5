/*
 * Runs the version check through the native channel against a local ApiServer whose files the test
 * writes, and checks that a forced update can be retried after its download failed. The server is
 * started per test instance; the @After step stops it, withdraws the install grant, clears
 * FileProvider's cached paths and reloads the shipped config, so later tests don't see this
 * server's URL.
 */
package app.common

import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import com.zenbefen.android.lib_architecture.R
import launch.interceptor.awaitMain
import launch.interceptor.callNative
import launch.interceptor.clearFileProviderCache
import launch.interceptor.loadShippedConfig
import launch.interceptor.serveApi
import launch.interceptor.serverDataCopy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ApiServer
import java.io.File

/** The in-app update: a failed download can be tried again. */
@RunWith(RobolectricTestRunner::class)
class UpdateRetryTest {
    private val app = RuntimeEnvironment.getApplication()
    private val data = serverDataCopy()
    private val server = ApiServer(data).start()

    @After
    fun reset() {
        server.stop()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        clearFileProviderCache()
        loadShippedConfig()
    }

    /** A forced update whose download failed downloads again when its button is pressed again. */
    @Test
    fun aFailedUpdateDownloadIsRetried() {
        // new.apk is not written yet, so the first download fails.
        File(data, "appCheck.json").writeText("""{"error_code":200,"result":{"is_update":"1","upgrade_mode":"force","download_url":"${server.url}/new.apk","inner_update":true}}""")
        loadShippedConfig()
        // The shipped config is loaded first, then the appCheck endpoint is pointed at this
        // server.
        serveApi("appCheck", server.url)
        // Installing is allowed from the start, so the retried download installs without a
        // settings detour.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        callNative("checkVersionUpdate", waitMs = 200)
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The same dialog is kept; it must still be showing after the failure for the retry to use
        // it.
        val update = ShadowDialog.getLatestDialog() as Dialog
        update.findViewById<View>(R.id.confirm)!!.performClick()
        // A failed download shows up as a notification titled with the update-error string.
        val failed = { shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .any { it.extras.getString(Notification.EXTRA_TITLE) == app.getString(R.string.hmas_update_error) } }
        awaitMain(done = failed) // the APK is not there yet
        File(data, "new.apk").writeBytes(ByteArray(2048))
        // The file now exists, so pressing confirm again downloads it.
        update.findViewById<View>(R.id.confirm)!!.performClick()
        var install: Intent? = null
        awaitMain { shadowOf(activity).nextStartedActivity?.also { install = it } != null }
        // The install intent carries the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install?.type)
    }
}
