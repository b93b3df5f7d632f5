/*
 * Checks that parts of third-party libraries the app relies on work under Robolectric once the
 * manifest's content providers are started: Glide loading a local image through ImageUtil,
 * utilcodex's permission activity reaching the system request, and NetworkUtils feeding the
 * X-NET-TYPE header on Wi-Fi. Each test gets a fresh activity and all providers the package
 * declares.
 */
package app.common2

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.view.ViewGroup
import android.widget.ImageView
import app.report.DataRepository
import data.DataSource
import launch.interceptor.awaitMain
import launch.interceptor.callNative
import net.rentarex.ResponseSpec
import net.rentarex.Request
import network.ResultObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import permission.PermissionHelper
import server.ApiServer
import java.io.File
import java.nio.file.Files

/** Parts the app takes from its libraries: Glide's ExifInterface, utilcodex's manifest entries, the app icon. */
@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Starts the providers the manifest declares, as Android does at the app's start (Robolectric doesn't). */
    @Before
    @Suppress("UNCHECKED_CAST")
    fun startProviders() = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers!!
        .forEach { Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>) }

    /** Glide reads the orientation through ExifInterface before it decodes. */
    @Test
    fun anImageLoadedByImageUtilShows() {
        // A 100×100 layout, so Glide has a size to load into.
        val view = ImageView(activity).also { activity.setContentView(it, ViewGroup.LayoutParams(100, 100)) }
        // A PNG taken from the stub server's data directory.
        ImageUtil.loadLocalFile(activity, File("stubs/server/data/images/launch.png").absolutePath, view)
        awaitMain { view.drawable != null }
        assertNotNull(view.drawable)
    }

    /** getLocationInfo without the permission: utilcodex's activity (themed by the manifest) asks the system. */
    @Test
    fun aPermissionRequestReachesTheSystemPrompt() {
        // No location permission is granted, so the call starts the permission activity instead of
        // replying.
        callNative("getLocationInfo", waitMs = 100)
        val started = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val asking = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<Activity>, started).setup().get()
        // The request asks for exactly the permissions PermissionHelper lists, in the same order.
        assertEquals(PermissionHelper.getLocationPermissions().toList(), shadowOf(asking).lastRequestedPermission.requestedPermissions.toList())
    }

    /** On Wi-Fi the headers ask NetworkUtils, which needs the Utils that the provider starts. */
    @Test
    fun aRequestSentOnWifiReachesTheServer() {
        // A server over an empty temp directory; only the request's headers matter here.
        val server = ApiServer(Files.createTempDirectory("api").toFile()).start()
        @Suppress("DEPRECATION")
        DataRepository.save(Request("version_code", storeValue = app.packageManager.getPackageInfo(app.packageName, 0).versionCode.toString()))
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // The active network is a connected Wi-Fi network whose SSID is home.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(WifiInfo.Builder().setSsid("home".toByteArray()).build())
        // Loads from the network source; the observer ignores both result and error.
        DataRepository.load(Request("${server.url}/init"), ResponseSpec(String::class.java, observer = object : ResultObserver<String> {
            override fun onNext(t: String) {}
            override fun onError(e: Throwable) {}
        }), DataSource.Network)
        // Waits for the request, then stops the server before reading what it recorded.
        awaitMain { server.requests.isNotEmpty() }
        server.stop()
        val netType = server.headers.single().entries.first { it.key.equals("X-NET-TYPE", true) }.value
        // The header value must end with _home, the SSID; the value is the failure message.
        assertTrue(netType, netType.endsWith("_home"))
    }
}
