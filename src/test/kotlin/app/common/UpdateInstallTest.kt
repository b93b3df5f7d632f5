/*
 * Checks how ApkDownloadInstaller installs an APK when the app may not yet install packages:
 * confirming the prompt opens the settings page, and coming back installs only if the grant is
 * held by then. The APK is written under ConfigCenter's APK directory, named by the hash
 * ConfigCenter derives from url, and installs counts onInstallStart calls. update starts one
 * request and answer confirms the prompt and returns from settings; tests chain them to check that
 * a result only serves the latest request.
 */
package app.common

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import app.common.ApkDownloadInstaller
import com.zenbefen.android.lib_architecture.base.BaseMvvmActivity
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import androidx.core.content.FileProvider
import launch.interceptor.clearFileProviderCache
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** An in-app update of a downloaded APK without the install permission: the dialog, the settings page, its result. */
@RunWith(RobolectricTestRunner::class)
class UpdateInstallTest {
    private val url = "http://localhost/update.apk"
    /**
     * Sixteen zero bytes; no test looks at the contents.
     */
    private val apk = File(ConfigCenter.getApkDir(), ConfigCenter.hashDownloadUrl(url) + ".apk").apply { writeBytes(ByteArray(16)) }
    private val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    private var installs = 0

    // FileProvider keeps the paths of the first test's data dir (each test gets another); the permission outlives a test.
    @Before
    @After
    fun reset() {
        packages.setCanRequestPackageInstalls(false)
        clearFileProviderCache()
        // Clears the shared grant value, so a value from an earlier request isn't seen by the next
        // one.
        ConfigCenter.getInstallPermissionGranted().value = null
    }

    @After
    fun delete() { apk.delete() }

    /**
     * Idling runs the posted work, so the permission prompt is showing when this returns.
     */
    private fun update(activity: Activity) {
        ApkDownloadInstaller(activity, url, listener = object : ApkDownloadInstaller.DownloadListener {
            override fun onInstallStart() { installs++ }
        }).start()
        shadowOf(Looper.getMainLooper()).idle()
    }

    // Confirms the dialog and comes back from the settings page with or without the grant.
    private fun answer(activity: Activity, granted: Boolean) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The grant is set before the result arrives, as when the user comes back from settings.
        packages.setCanRequestPackageInstalls(granted)
        // Answers the settings intent that was started for a result.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
    }

    @Test
    fun eachUpdateInstallsOnceAndOnlyAfterItsOwnGrant() {
        val activity = Robolectric.buildActivity(BaseMvvmActivity::class.java).setup().get()
        update(activity)
        // The refusal installs nothing.
        answer(activity, false)
        update(activity) // asked again: the earlier refusal neither installs nor ends this request
        answer(activity, true)
        // Only the second request installed, and only once.
        assertEquals(1, installs)
        packages.setCanRequestPackageInstalls(false) // withdrawn later: the earlier grant does not install
        // With the grant withdrawn, starting again installs nothing yet.
        update(activity)
        assertEquals(1, installs)
        answer(activity, true)
        // The grant given for this request installs it, making two.
        assertEquals(2, installs)
    }

    @Test
    fun anUpdateFromAFlutterPageInstallsAfterTheGrant() {
        // The same flow hosted by a Flutter page.
        val activity = Robolectric.buildActivity(HogeFlutterActivity::class.java).setup().get()
        update(activity)
        answer(activity, true)
        assertEquals(1, installs)
    }
}
